package velsato.ide;

import java.util.HashMap;

import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.compiler.DefaultCompiler;
import velsato.util.plugin.compiler.ICompiler;
import velsato.util.plugin.compiler.ICompilerFactory;
import velsato.util.project.IEditableContent;

/**
 * A factory to create the standard compiler instances
 */
public final class CompilerFactoryImpl implements ICompilerFactory {
	
	/** the instance represented by the factory */
	private static CompilerFactoryImpl instance = new CompilerFactoryImpl();
	
	/** to avoid further instatations */
	private CompilerFactoryImpl() {
	}
	
	/**
	 * Get the instance of the compiler factory
	 * 
	 * @return the running instance
	 */
	public static ICompilerFactory getInstance() {
		// The single shared instance; the private constructor prevents others.
		return instance;
	}

	/** The standard instance of the compiler */
	private static final ICompiler defaultCompiler = new DefaultCompiler();
	/** The  instance of the java compiler */
	private static final ICompiler javaCompiler = new JavaCompilerImpl();

	/** A map with default compilers to use */
	private static final HashMap compilersByDomain;
	static {
		// Only the "java" domain has its own compiler. The lookup is case-sensitive, unlike the
		// check in getCompilerOption.
		compilersByDomain = new HashMap();
		compilersByDomain.put("java", javaCompiler);
	}
	
	/**
	 * Get the compiler instance that will work with a given
	 * content.
	 * 
	 * @param editor the file we work with
	 * @return the compiler registered for the content's domain
	 * or the default compiler if none is found.
	 */
	public final ICompiler getCompiler(IEditableContent editor) {
		String domain = editor.getDomain();
		ICompiler compiler;
		// A null or unmapped domain falls back to the default compiler.
		if(domain != null &&(compiler = (ICompiler)compilersByDomain.get(domain)) != null) {
			return compiler;
		}
		return defaultCompiler;
	}

	/**
	 * Create a new compiler option for the given compiler type
	 * 
	 * @param compilerType the type of the compiler to search for
	 * @param key the key to identify the command line option
	 * @param value the value to be set
	 * @return a compiler option configuration
	 */
	public final AbstractCompilerOption getCompilerOption(String compilerType,
			String key, String value) {
		// The compiler type is matched case-insensitively, so "Java" and "JAVA" also get the Java
		// option class.
		if(compilerType != null && compilerType.toLowerCase().equals("java")) {
			return new CompilerOptionImpl(key, value);
		}
		// The option class is abstract, so an empty anonymous subclass is used for all other
		// compilers.
		return new AbstractCompilerOption(key, value) {};
	}

}
