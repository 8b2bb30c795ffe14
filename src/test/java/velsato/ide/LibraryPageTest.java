package velsato.ide;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The new-project wizard's library page: a state set before the page's control exists.
 */
public class LibraryPageTest {

	@Test
	public void aStateSetBeforeTheControlIsAppliedWhenItIsCreated() {
		Shell shell = new Shell(Display.getDefault());
		try {
			LibraryPage page = new LibraryPage(true);
			page.setWizard(new ProjectWizard());
			page.setLibrariesEnabled(true);
			page.createControl(shell);
			// the first button is the add-JAR button, which the enabled state turns on
			assertTrue(firstButton(page.libraryPanel).getEnabled());
		} finally {
			shell.dispose();
		}
	}

	private static Button firstButton(Composite parent) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Button) {
				return (Button) children[i];
			}
			if (children[i] instanceof Composite) {
				Button found = firstButton((Composite) children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
