/*
 * Abstract mapping from a program counter to a source position, which may fail with
 * LinkerException.
 */
package velsato.ide;

import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.SourcePosition;

public abstract class SourceLocator {

	public abstract SourcePosition getSourcePosition(int pc) throws LinkerException;

}
