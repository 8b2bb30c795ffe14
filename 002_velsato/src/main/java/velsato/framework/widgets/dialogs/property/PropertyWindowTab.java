package velsato.framework.widgets.dialogs.property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Diese Klasse wird aus dem PropertyWindow erzeugt. Es verweist immer auf das Eltern-Window.
 * 
 *  
 */
public class PropertyWindowTab {

	/* Verweist auf den PropertyDialog, der diesen Tab generierte */
	private PropertyDialog m_propertyWindow;

	/* Das Eltern-Composite (TabFolder) im PropertyDialog. */
	private Composite m_parent;

	/* Dieses Composite (Panel) liegt im ScrolledComposite und nimmt die Felder auf. */
	private Composite m_composite;

	/* Ich bin dafür zuständig, dass mein Zeug scrollbar dargestellt wird */
	private ScrolledComposite m_scrolledComposite;


	/**
	 * Erzeuge ein PropertyWindowTab. Ein PropertyWindow gibt sich mit ab.
	 * @param propertyWindow
	 * @param parent
	 * @param style
	 *            Style des inneren Composites.
	 */
	public PropertyWindowTab(PropertyDialog propertyWindow, Composite parent,
			int style) {

		/* Setzt Parent dieses Tabs */
		m_propertyWindow = propertyWindow;
		// The parent is the dialog's tab folder; the scrolled composite below becomes the tab
		// item's control.
		m_parent = parent;

		// Only a vertical scrollbar is created; the width always follows the tab.
		m_scrolledComposite = new ScrolledComposite(parent, SWT.BORDER
				| SWT.V_SCROLL);

		/* Dieses Composite (Panel) liegt im ScrolledComposite und nimmt die
		 * Felder auf. */
		m_composite = new Composite(m_scrolledComposite, style);

		// With both expand flags set, the panel fills the viewport. It scrolls only once its
		// minimum height, set by packTabs() when the dialog opens, exceeds the visible height.
		m_scrolledComposite.setContent(m_composite);
		m_scrolledComposite.setExpandHorizontal(true);
		m_scrolledComposite.setExpandVertical(true);

		/* Setzt Layout von diesem Composite */
		GridLayout gl = new GridLayout();
		// Zero margins let the fields line up with the scrolled area's border.
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		m_composite.setLayout(gl);

		/* Setze den Hintergrundbereich auf die Listen-Hintergrundfarbe. */
		m_composite.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));

	}

	/**
	 * Liefere PropertyWindow zurück.
	 * @return PropertyWindow
	 */
	public PropertyDialog getPropertyWindow() {
		// Fields use this to register their values for restoring on Cancel.
		return m_propertyWindow;
	}

	/**
	 * Liefere Parent des Tabs Zurück.
	 * @return Parent
	 */
	public Composite getParent() {
		return m_parent;
	}

	/**
	 * Liefere den Composite zurück.
	 * @return Composite
	 */
	public Composite getComposite() {
		return m_composite;
	}

	/**
	 * Gibt den äußeren Composite zurück ->ScrolledComposite
	 * @return ScrolledComposite Innerhalb dieses Composites liegt mein
	 *         Composite drinne
	 */
	public ScrolledComposite getScrolledCompositeInternal() {
		// Content set here is what the tab item shows; PropertyTable replaces the panel through
		// it.
		return m_scrolledComposite;
	}
}
