package velsato.ide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractFilter {

	/**
	 * Logs under a fixed category name rather than this class's own name.
	 */
	public final static Log LOG = LogFactory.getLog("velsato.tools.linker.smart.frame.filter.AbstractFilter");

	public ClassesPool classesPool;

	public AbstractFilter(ClassesPool classesPool) {
		// A filter always has a pool; null is rejected here.
		if (classesPool == null)
			throw new NullPointerException();
		this.classesPool = classesPool;
	}

	public abstract boolean accept(JavaClassFile abstractPool);

	public abstract void process(JavaClassFile abstractPool) throws LinkException;

	/**
	 * Looks up the named class in the pool or in its class path entries and
	 * processes it if this filter accepts it.
	 *
	 * @param pool the pool to look the class up in
	 * @param name the class name
	 * @return the processed class, or null if this filter does not accept it
	 * @throws FileNotFoundException if the class is found nowhere
	 */
	public final JavaClassFile find(ClassesPool pool, String name)
			throws IOException, NotAClassFileException, LinkException,
			ClassNotFoundException {

		boolean loaded = true;
		JavaClassFile clazz = pool.getLoadedClass(name);
		EntrySource source = null;

		// Class path entries are searched in order, and the first entry that yields the class
		// wins.
		if (clazz == null) {
			loaded = false;
			Iterator<EntrySource> i = pool.classPathEntries.iterator();
			while (i.hasNext()) {
				source = i.next();
				clazz = source.loadClass(name);
				if (clazz != null)
					break;
			}
			if (clazz == null)
				throw new FileNotFoundException(name);
			// The class is taken out of its entry before the filter decides, so this also happens
			// when the class is rejected.
			source.removeClass(clazz);
		}

		if (!accept(clazz))
			return null;

		// A class already in the pool is processed as found; any other class is loaded into the
		// pool by name, and only if it was accepted.
		if (!loaded)
			clazz = pool.loadClass(name);

		LOG.debug("filter: " + name);
		process(clazz);
		return clazz;
	}

}
