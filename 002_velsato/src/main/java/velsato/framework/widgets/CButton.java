package velsato.framework.widgets;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A push button of the framework's dialogs and wizard pages. SWT allows no subclass of Button
 * unless it says so, which this class does.
 */
public class CButton extends Button {

	public CButton(Composite parent, int style) {
		super(parent, style);
	}

	protected void checkSubclass() {
	}
}
