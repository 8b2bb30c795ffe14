package velsato.editor;

import velsato.util.project.IEditableContentChild;

/**
 * Interface definition for an editable child entry.
 */
public interface EditableChildItem extends IEditableContentChild {
}
