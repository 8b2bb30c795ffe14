package velsato.framework.widgets.dialogs.property;

import velsato.util.datatype.AbstractPrimitiveValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Zeigt im Property Window eine ReadOnly-Information an.
 * 
 *  
 */
public class PropertyReadOnlyField extends Composite {

	/**
	 * Erzeugt das Feld im Composite des übergebenen Tabs. Das Label erhält den
	 * Namen, daneben wird der Wert als Text angezeigt.
	 * @param tab
	 * @param labelName
	 * @param value
	 */
	public PropertyReadOnlyField(PropertyWindowTab tab, String labelName,
			AbstractPrimitiveValue value) {
		// The parent is the tab's inner panel, so this row stacks in the same column as the other
		// fields.
		super(tab.getComposite(), SWT.NONE);

		/* Erzeuge Layout für dieses Feld */
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		super.setLayout(new GridLayout(2, false));
		
		/* Erzeuge Namen und setze diesen */
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
						1, 1));

		label.setText(labelName + ":");

		/* Setze den Wert */
		Label data = new Label(this, SWT.BORDER);
		// SWT.BORDER visually separates the value from its name; the value column takes the extra
		// width.
		data.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The text is read once here, so later changes to the value are not shown. This value is
		// not registered, so Cancel does not touch it.
		data.setText(value.toString());

		/* Setze den Hintergrundbereich auf weiß, um einen schönen Schnitt zu bekommen. */
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}
}
