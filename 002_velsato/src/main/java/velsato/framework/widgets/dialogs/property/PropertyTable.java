package velsato.framework.widgets.dialogs.property;

import velsato.framework.widgets.datatype.DataTypeTree;
import velsato.util.datatype.AbstractValue;

import org.eclipse.swt.SWT;

/**
 * Stellt das TreeWindow dar.
 * 
 *  
 */
public class PropertyTable extends DataTypeTree {
	/**
	 * Erzeugt das Tree im ScrolledComposite des übergebenen Tabs.
	 * 
	 * @param tab
	 *            das PropertyWindowTab
	 * @param value
	 *            Der im Tree dargestellte Wert.
	 */
	public PropertyTable(PropertyWindowTab tab, AbstractValue value) {
		// The tree is created in the scrolled composite itself and then becomes its content. This
		// replaces the tab's field panel as the visible content.
		super(tab.getScrolledCompositeInternal(), SWT.NONE);

		/* Setze mich selbst als Inhalt des ScrolledComposites */
		tab.getScrolledCompositeInternal().setContent(this);

		/* Setze Value. */
		setValue(value);

		// Relays out the tab folder so the new content gets its size.
		tab.getParent().layout();

		/* Registriere den Wert, um ihn beim Abbrechen wiederherzustellen. */
		tab.getPropertyWindow().registerValue(value);
	}
}
