/*
 * Maps names to ConsoleLoggers and hands out one cached wrapper per name. register and unregister
 * retarget an existing wrapper, so a wrapper obtained earlier starts or stops forwarding without
 * being fetched again. Every logging method does nothing while the wrapper has no target.
 */
package velsato.ide;

import java.util.Hashtable;

public final class LogRegistry {
	
	private ConsoleLogger target;

	private static final Hashtable loggers = new Hashtable(); 
	private static final Hashtable wrappers = new Hashtable(); 
	
	public static void register(final String qualifiedName, ConsoleLogger logger) {
		loggers.put(qualifiedName, logger);
		
		// update internal wrapper
		if (wrappers.containsKey(qualifiedName)) {
			LogRegistry wrapper = (LogRegistry) wrappers.get(qualifiedName);
			wrapper.target = logger;
		}
	}
				
	public static void unregister(final String qualifiedName) {
		loggers.remove(qualifiedName);
		
		// update internal wrapper
		if (wrappers.containsKey(qualifiedName)) {
			LogRegistry wrapper = (LogRegistry) wrappers.get(qualifiedName);
			wrapper.target = null;
		}
	}
	
	public static LogRegistry getLogger(final String qualifiedName) {
		if (wrappers.containsKey(qualifiedName)) {
			return (LogRegistry) wrappers.get(qualifiedName);
		}
		
		// With nothing registered, the target is null and the wrapper starts disabled; it is still
		// cached, so a later register enables it.
		LogRegistry wrapper = new LogRegistry((ConsoleLogger) loggers.get(qualifiedName));
		wrappers.put(qualifiedName, wrapper);
		return wrapper;
	}
	
	private LogRegistry(ConsoleLogger target) {
		this.target = target;
	}
	
	public final boolean isEnabled() {
		if (target == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * The one-argument debug forwards at info level, while the two-argument form uses debug.
	 */
	public final void debug(final String arg0) {
		if (target == null) {
			return;
		}
		target.info(arg0);
	}

	public final void debug(final String arg0, Throwable ex) {
		if (target == null) {
			return;
		}
		target.debug(arg0, ex);
	}

	public final void info(final String arg0) {
		if (target == null) {
			return;
		}
		target.info(arg0);
	}

	public final void error(final String arg0, Throwable ex) {
		if (target == null) {
			return;
		}
		target.error(arg0, ex);
	}

	/**
	 * Both warn variants forward to the target's error method.
	 */
	public final void warn(final String arg0) {
		if (target == null) {
			return;
		}
		target.error(arg0);
	}

	public final void warn(final String arg0, Throwable ex) {
		if (target == null) {
			return;
		}
		target.error(arg0, ex);
	}

	/**
	 * Trace messages go to the target's warning method.
	 */
	public final void trace(final String msg) {
		if (target == null) {
			return;
		}
		target.warning(msg);
	}
}
