package velsato.framework.widgets.inputfields;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FloatNumberChooserTest {

	private Shell shell;
	private FloatNumberChooser chooser;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		chooser = new FloatNumberChooser(shell, SWT.NONE);
	}

	@After
	public void close() {
		shell.dispose();
	}

	/** Moves the slider one step, as an arrow click does, and reports it. */
	private void click(int step) {
		Event event = new Event();
		event.detail = step < 0 ? SWT.ARROW_UP : SWT.ARROW_DOWN;
		chooser.slider.setSelection(chooser.slider.getSelection() + step);
		chooser.slider.notifyListeners(SWT.Selection, event);
	}

	@Test
	public void theDownArrowLowersAndTheUpArrowRaisesTheValue() {
		click(1);
		assertEquals(-1f, chooser.getSelection(), 0f);
		click(-1);
		click(-1);
		assertEquals(1f, chooser.getSelection(), 0f);
	}
}
