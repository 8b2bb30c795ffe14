package velsato.util.plugin.editor;

/**
 * <code>EditorClassReference</code>s can be used in the editor list, to
 * support build in editors, which have no need to exist in the file system.
 */
public abstract class EditorClassReference implements IEditorReference {
    
    /**
     * EditorFactory.getEditor creates this class with its no-argument constructor.
     */
    public abstract Class getIEditorClass();

}
