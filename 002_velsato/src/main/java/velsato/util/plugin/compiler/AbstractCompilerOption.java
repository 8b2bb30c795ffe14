package velsato.util.plugin.compiler;

/**
 * One option of a compiler, read from the profile: the key naming the command line option and
 * the value set for it. Each compiler type supplies its own subclass (see ICompilerFactory).
 */
public abstract class AbstractCompilerOption {

	public final String key;

	public final String value;

	public AbstractCompilerOption(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
