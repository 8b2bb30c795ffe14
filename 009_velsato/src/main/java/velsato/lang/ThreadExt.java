package velsato.lang;

/**
 * Thread functions of the device API. In the simulator the program runs on a Java thread, so
 * they act on the current Java thread.
 */
public final class ThreadExt {

	private ThreadExt() {
	}

	/**
	 * Lets the current thread sleep for the given time.
	 * @param millis time to sleep in milliseconds
	 * @throws InterruptedException if the thread is interrupted while sleeping
	 */
	public static void sleep(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}
}
