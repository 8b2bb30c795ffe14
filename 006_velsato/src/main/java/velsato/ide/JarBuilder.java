package velsato.ide;

import java.io.IOException;
import java.util.Iterator;

/**
 * Last step of the smart linkers: hands the resources and the linked classes of a classes pool
 * to an archive writer and finishes it. Classes of public (built-in) class containers are not
 * written; the device holds them.
 */
public final class JarBuilder implements ActionHandler {

	private final ClassesPool pool;

	private final ContentStore store;

	/** The kind of archive the store builds, as the linker sets it. */
	public int mode;

	public JarBuilder(ClassesPool pool, ContentStore store) {
		if (pool == null || store == null)
			throw new NullPointerException();
		this.pool = pool;
		this.store = store;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void perform() throws IOException, LinkException {
		for (Iterator i = pool.listResources().iterator(); i.hasNext();)
			store.save((ResourceFile) i.next());
		for (Iterator i = pool.getClassFiles(false).iterator(); i.hasNext();)
			store.saveDocument((JavaClassFile) i.next());
		store.flush();
	}
}
