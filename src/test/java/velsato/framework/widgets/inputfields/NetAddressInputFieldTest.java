package velsato.framework.widgets.inputfields;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetAddressInputFieldTest {

	private Shell shell;
	private IP4AddressInputField field;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		field = new IP4AddressInputField(shell, SWT.NONE);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void aPasteLongerThanTheFieldKeepsTheFieldFull() {
		Text first = (Text) field.getChildren()[0];
		first.setText("1");
		first.setSelection(1);
		first.insert("2345");
		assertEquals(3, first.getText().length());
	}
}
