package velsato.framework.widgets.dialogs.property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Mit Hilfe der Klasse PropertyInfo wird eine Informationsanzeige in dem Tab
 * dargestellt.
 * 
 *  
 */
public class PropertyInfo extends Composite {

	/**
	 * Erzeugt dieses Field im Composite des übergebenen Tabs mit dem angegebenen Text.
	 * 
	 * @param tab Der Tab, in dem die Information angezeigt wird
	 * @param caption Der anzuzeigende Informationstext
	 */
	public PropertyInfo(PropertyWindowTab tab, String caption) {
		// The parent is the tab's inner panel, whose one-column grid stacks this info under
		// earlier fields.
		super(tab.getComposite(), SWT.NONE);

		/* Erzeuge Layout für dieses Feld */
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		super.setLayout(new GridLayout(1, false));

		// MULTI with WRAP lets a long text break across several lines within the available width.
		Text info = new Text(this, SWT.MULTI | SWT.WRAP);

		info.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 1, 1));

		info.setText(caption);

		/* Setze den Hintergrundbereich auf weiß, um einen schönen Schnitt zu bekommen. */
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Only the text and its container are set to white.
		info.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}
}
