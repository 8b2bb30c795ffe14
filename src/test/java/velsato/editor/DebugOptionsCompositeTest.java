package velsato.editor;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The debug options of a board's VM: the mode combo's index is the stored debug mode.
 */
public class DebugOptionsCompositeTest {

	private Shell shell;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** The first combo below the composite */
	private static Combo combo(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Combo) {
				return (Combo) child;
			}
			if (child instanceof Composite && combo((Composite) child) != null) {
				return combo((Composite) child);
			}
		}
		return null;
	}

	@Test
	public void theStoredSharedMemoryModeIsSelected() {
		VmComponent vm = new VmComponent(null, null);
		vm.sharedMemory = 4;
		Combo mode = combo(new DebugOptionsComposite(shell, vm, false));
		assertEquals(4, mode.getSelectionIndex());
		assertEquals("TCP, automatic port", mode.getItem(3));
	}
}
