package velsato.tools.MelodyEdit;

/**
 * Singleton resolver that creates editors for project files.
 * 
 */
public final class EditorFactory extends Resolver {

	/**
	 * One and only instance of this class.
	 * 
	 */
	public static EditorFactory instance = null;

	/**
	 * Private constructor, use {@code getInstance()} instead.
	 * 
	 */
	private EditorFactory() {
		// Use getInstance()
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return The only instance of this class.
	 */
	public static synchronized Resolver getInstance() {
		// Creation is lazy. The synchronized method makes concurrent first calls receive the same
		// instance.
		if (instance == null) {
			instance = new EditorFactory();
		}

		return instance;
	}

	/**
	 * Not supported since this is a singleton.
	 * 
	 * @throws CloneNotSupportedException
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	
	/**
	 * 
	 * Finds an editor for a given file.
	 * 
	 * @param binary
	 *            The file to edit.
	 * 
	 * @return The editor or {@code null} if none could be created.
	 */
	@Override
	public final ValueHolder resolve(final ProjectFileContent binary) {
		JavaClassContent editor = null;
		try {
			// Any exception while building the content is swallowed, and callers see a null result
			// instead.
			editor = new JavaClassContent(binary);
		} catch (Exception e) {
			// No editor could be created.
		}
		return editor;
	}

}
