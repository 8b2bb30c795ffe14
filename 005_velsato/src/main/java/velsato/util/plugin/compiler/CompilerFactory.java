package velsato.util.plugin.compiler;

import velsato.util.project.IEditableContent;

/**
 * Factory to get a compiler for a given editable content.
 *
 */
public class CompilerFactory implements ICompilerFactory
{
    /**
     * Sets the compiler list to use to get compilers and compiler options for
     * files. If the compiler list is null the default compiler is used.
     *
     * @param parent The parent class to query for compilers and compiler options.
     */
    public static void setCompilerList(ICompilerFactory parent)
    {
		// Static, so this changes compiler lookup for every user of the shared instance. Null
		// restores the DefaultCompiler fallback.
		m_parentFactory = parent;
    }
     
    /**
     * Constructor.
     */
    private CompilerFactory()
    {
    }
    /**
     * @return The default factory instance.
     */
    public static ICompilerFactory getDefaultInstance()
    {
        return m_instance;
    }
    
	/**
	 * @see velsato.util.plugin.compiler.ICompilerFactory#getCompiler(IEditableContent)
	 */
	public ICompiler getCompiler(IEditableContent object)
	{
		// Without a parent every content gets the same DEFAULT_COMPILER instance, so
		// CompilerManager groups all contents under one key.
		if (m_parentFactory == null)
			return DEFAULT_COMPILER;
		else
			return m_parentFactory.getCompiler(object);
	}
    /**
     * @return Returns the compiler options or null if no CompilerList is set.
     */
    public AbstractCompilerOption getCompilerOption(String pluginId, String attributeName, String group)
    {
        // Without a parent there are no options at all, not even defaults.
        if (m_parentFactory == null)
            return null;
        else
            return m_parentFactory.getCompilerOption(pluginId, attributeName, group);
    }
	// Static members ***********************************************************
	// Default data member used when no compiler list is set.
    private final static ICompiler DEFAULT_COMPILER = new DefaultCompiler();
	private static ICompilerFactory m_parentFactory;
    /**
     * The only instance, since the constructor is private.
     */
    private static CompilerFactory m_instance = 
        new CompilerFactory();
}
