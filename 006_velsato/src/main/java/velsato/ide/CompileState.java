package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder. The lists are final, but their contents are not.
 */
public final class CompileState {
	public boolean dirty = false;

	public boolean complete = false;

	public final List pending = new ArrayList();

	public final List results = new ArrayList();
}
