package velsato.ide;

import velsato.util.plugin.compiler.AbstractCompilerOption;

public final class CompilerOptionImpl extends AbstractCompilerOption {

	/**
	 * Creates new instance of <code>CompilerOptionImpl</code> with defined
	 * <code>key</code> and <code>value</code>
	 * @param pKey
	 * @param pValue
	 */
	public CompilerOptionImpl(String pKey, String pValue) {
		// Key and value go unchanged to AbstractCompilerOption; this class adds nothing.
		super(pKey,pValue);
	}
}
