package velsato.ise.framework.widgets;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DigitalVoltmeterWidgetTest {

	private Shell shell;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void theMeterFillsTheWidgetPlacedInItsParent() {
		DigitalVoltmeterWidget widget = new DigitalVoltmeterWidget(shell, SWT.NONE);
		widget.setBounds(2, 4, 147, 62);
		assertEquals(1, shell.getChildren().length);
		assertEquals(new Rectangle(2, 4, 147, 62), widget.getBounds());
		assertEquals(new Rectangle(0, 0, 147, 62), widget.getChildren()[0].getBounds());
	}
}
