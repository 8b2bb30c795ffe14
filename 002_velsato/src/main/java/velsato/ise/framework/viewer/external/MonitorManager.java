/*
 * Records, in one static list shared by every viewer, which monitors are claimed; null and
 * duplicates are ignored, so each monitor appears at most once.
 */
package velsato.ise.framework.viewer.external;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Monitor;

public class MonitorManager {

	private static List lockedMonitors = new ArrayList();

	public static boolean isUsedMonitor(Monitor monitor) {
		return lockedMonitors.contains(monitor);
	}

	public static void lockMonitor(Monitor monitor) {
		if (monitor != null && !lockedMonitors.contains(monitor)) {
			lockedMonitors.add(monitor);
		}
	}

	public static void unlockMonitor(Monitor monitor) {
		if (monitor != null) {
			lockedMonitors.remove(monitor);
		}
	}
}
