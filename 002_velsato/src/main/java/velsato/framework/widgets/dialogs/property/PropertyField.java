package velsato.framework.widgets.dialogs.property;

import velsato.framework.widgets.datatype.DataTypeEditorVisitor;
import velsato.util.datatype.AbstractPrimitiveValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Die Klasse stellt ein Property-Feld (kurz: PropertyField) dar, welches den Namen 
 * (LabelName) und das diesbezügliche Editierfeld nimmt.
 *  
 */
public class PropertyField extends Composite {

	/**
	 * Erzeugt dieses Field im Composite des PropertyTabs. Übergeben werden der Tab,
	 * der Name des PropertyFields und das zugehörige AbstractValue-Objekt.
	 * @param tab
	 * @param caption
	 * @param value
	 */
	public PropertyField(PropertyWindowTab tab, String caption,
			AbstractPrimitiveValue value) {
		/* Wird duch tab.getComposite() als Parent in der dargestellten Weise übergeben,
		 * um automatisch ordentliche Positionen zu erreichen. */
		super(tab.getComposite(), SWT.NONE);

		/* Erzeuge Layout für dieses Feld */
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Two columns: the caption label on the left and the editor on the right, where the editor
		// takes the extra width.
		super.setLayout(new GridLayout(2, false));

		/* Erzeuge Namen des Labels und setze Caption */
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
						1,1));

		// The colon is appended here, so callers pass the caption without one.
		label.setText(caption + ":");

		/* Holt sich vom generierten DTEV das zugehörige Editierfeld und stellt dieses
		 * Editierwerkzeug in diesem Field dar. */
		DataTypeEditorVisitor dte = new DataTypeEditorVisitor(this, SWT.SINGLE);
		// The visitor creates the editor for the concrete value type inside this composite. The
		// cast below requires that editor to be a Composite.
		value.accept(dte);
		((Composite)dte.getEditor()).setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false, 1, 1));

		/* Der Wert wird nun registriert, um ihn beim Abbrechen
		 * wiederherzustellen. */
		tab.getPropertyWindow().registerValue(value);

		/* Setze den Hintergrundbereich auf weiß, um einen schönen Schnitt zu bekommen. */
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Only this composite and the label are set to white; the editor keeps its own background.
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}
}
