package velsato.util.plugin.compiler;

import velsato.util.project.IEditableContent;

/**
 * Interface to get a class which implements the <code>ICompiler</code>
 * interface for an <code>IEditableContent</code>.
 * @see velsato.util.plugin.compiler.ICompiler
 *
 */
public interface ICompilerFactory
{
	/**
	 * Get a compiler for this content or null if no compiler can be found.
	 *
	 * @return The compiler for this content.
	 * @param object The content to get the compiler for.
	 */
	ICompiler getCompiler(IEditableContent object);
    /**
     * Gets a compiler option based on a compiler option and option name.
     */
    AbstractCompilerOption getCompilerOption(String name, String value, String group);	
}
