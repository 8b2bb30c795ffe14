package velsato.util.plugin.editor;

public class EditorNotFoundException extends Exception {
	
	private static final long serialVersionUID = 6862395397316312592L;
	public IEditorReference editorRef;

	/**
	 * The reference is kept so callers can tell which editor could not be created.
	 */
	public EditorNotFoundException(IEditorReference ref) {
        this.editorRef = ref;
    }
	
    /**
     * @return the reference which was not able to create an editor.
     */
    public IEditorReference getEditorReference() {return editorRef;}
}
