package velsato.tools.PictureEdit;

/**
 * The PictureEditPanel class is a final subclass of EditPanel that adds no members of its own.
 * 
 */
public final class PictureEditPanel extends EditPanel
{
}
