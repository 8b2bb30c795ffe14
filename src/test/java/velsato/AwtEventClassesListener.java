package velsato;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads AWT's mouse event class before any test shows a window. Its first load asks the X toolkit
 * for the mouse buttons under the toolkit's lock, while the toolkit's thread, holding that lock,
 * waits for the same class on a window's enter or leave event: a test that makes the first mouse
 * event while a window appears or goes hangs for good.
 */
public class AwtEventClassesListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		Class.forName("java.awt.event.MouseEvent");
	}
}
