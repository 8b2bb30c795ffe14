package velsato.framework.widgets.inputfields;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NumberChooserTest {

	private Shell shell;
	private NumberChooser chooser;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		chooser = new NumberChooser(shell, SWT.NONE);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void theDownArrowGoesBelowZeroWithTheDefaultBounds() {
		// one step down, as an arrow click reports it
		Event event = new Event();
		event.detail = SWT.ARROW_DOWN;
		chooser.slider.setSelection(chooser.slider.getSelection() + 1);
		chooser.slider.notifyListeners(SWT.Selection, event);
		assertEquals(-1.0, chooser.getSelection(), 0.0);
	}

	@Test
	public void aTypedValueAboveTheMaximumIsPulledToTheMaximum() {
		chooser.setMaximum(10);
		chooser.text.setText("50");
		Event event = new Event();
		event.character = SWT.CR;
		event.detail = SWT.TRAVERSE_RETURN;
		chooser.text.notifyListeners(SWT.Traverse, event);
		assertEquals(10.0, chooser.getSelection(), 0.0);
	}
}
