package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * Linker flags of a class, method or field. The lists are final, but their contents are not.
 */
public final class CompileState {
	/** Not removed by the shrinker ("dontRemove" in the linker info). */
	public boolean keep = false;

	/** Name not changed by the obfuscator ("keepName" in the linker info). */
	public boolean keepNames = false;

	/** Marked as reachable by the reachability analysis. */
	public boolean used = false;

	/** Added by the linker, not read from a class file. */
	public boolean synthetic = false;

	/** To be made public when written. */
	public boolean publicFlag = false;

	/** Changed by the linker. */
	public boolean modified = false;

	public final List parentClasses = new ArrayList();

	public final List resources = new ArrayList();
}
