/*
 * Thread that, once started, passes its stored request to the static SsdpDiscovery.processRequest,
 * so that processing runs off the caller's thread.
 */
package velsato.ide;

public final class ProjectLoaderThread extends Thread {
	
	public final DeviceRequest loader;
	public ProjectLoaderThread(SsdpDiscovery listener, DeviceRequest request) {
		loader=request;
	}
	/**
	 * Runs the thread.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		SsdpDiscovery.processRequest(loader);
	}
}
