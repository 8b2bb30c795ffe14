package velsato.tools.PictureEdit;

/**
 * A marker interface that can be used to mark all objects which are part of a
 * project.
 */
public interface ProjectElement extends ContentItem {
}
