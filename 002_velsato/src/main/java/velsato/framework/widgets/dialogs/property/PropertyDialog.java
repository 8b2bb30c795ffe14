package velsato.framework.widgets.dialogs.property;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.exceptions.DataTypeReadValueException;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Diese Klasse beschreibt einen PropertyDialog. Dieser kann Property-Tabs aufnehmen.
 * In diese Tabs kann man wiederum PropertyFields einfügen.
 */
public class PropertyDialog {
	/* Lokaler Resource-Bundle */
	private ResourceBundle m_resourceBundle = ResourceBundleFactory
			.getResourceBundle("velsato.framework.widgets.dialogs.property");

	/* Registrierte Werte und ihre Kopien, um sie bei Cancel wiederherzustellen. */
	private Hashtable m_registeredValues = new Hashtable();

	/* CTabFolder, ist notwendig, da dieses Fenster mehrere Tabs enthält */
	public CTabFolder m_tabFolder;

	/* Dient als Register */
	public List m_tabs = new ArrayList();

	/* Shell des Property Dialogs */
	private Shell m_shell;

	/* Gibt an, ob das Dialogfenster angezeigt wird oder nicht. */
	private boolean m_isShowing;

	/* Ok, Cancel Button. */
	public Button m_okButton;

	public Button m_cancelButton;
	
	/* Gibt an, ob open() blockiert, bis der Dialog geschlossen wurde. Default: False */
	private boolean m_blockOnOpen;

	/* Der Rückgabewert vom Dialogfenster, wird nur auf diesen Wert gesetzt,
	 * wenn mittels Buttons gewählt wird, ob die Angaben abgespeichert werden,
	 * oder nicht.
	 */
	private boolean m_returnValue;

	/**
	 * Without a parent shell the dialog gets a top-level shell and takes no icon.
	 */
	public PropertyDialog(String title) {
		this(null, title);
	}

	/**
	 * Erzeugt einen Property-Dialog mit Tab-Bereich sowie OK- und Cancel-Button.
	 * 
	 * @param parentShell
	 * @param title
	 */
	public PropertyDialog(Shell parentShell, String title) {
		/* Setze modale Shell mit Dialog-Rahmen, in der Größe veränderbar */
		m_shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		/* Schließen über den Fensterrahmen wirkt wie Cancel. */
		m_shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				m_returnValue = false;
				cancelSettings();
			}
		});

		/* Übernimmt das erste Image der Eltern-Shell als Fenster-Icon. */
		Image[] imageArray = null;
		// The assignment inside the condition fetches the parent's images once; only the first
		// image is used, and an empty array leaves the default icon.
		if (parentShell != null
				&& (imageArray = parentShell.getImages()) != null
				&& imageArray.length > 0) {
			m_shell.setImage(imageArray[0]);
		}

		/* Setze Titel des Fensters */
		m_shell.setText(title);

		/* Setze Layout des Shells. */
		GridLayout gridLayout;
		(gridLayout = new GridLayout(1, false)).verticalSpacing = 0;
		m_shell.setLayout(gridLayout);

		/* Fülle den Shell erst, wenn vorher das Layout gesetzt wurde! */
		createContents(m_shell);

		/* Erstelle OK,Cancel Button und Container */
		Composite buttonComposite = new Composite(m_shell, SWT.NONE);
		(gridLayout = new GridLayout(2, true)).marginWidth = 0;
		gridLayout.marginHeight = 0;
		buttonComposite.setLayout(gridLayout);
		GridData gridData;
		(gridData = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_END)).verticalIndent = 12;
		// GRAB_HORIZONTAL with HORIZONTAL_ALIGN_END pushes the button pair to the right edge, 12
		// pixels below the tab folder.
		buttonComposite.setLayoutData(gridData);

		/* OK-Button erzeugen. */
		m_okButton = new Button(buttonComposite, SWT.NULL);
		m_okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_okButton.setText(m_resourceBundle.getString("ok"));
		/* Bei OK wird m_returnValue true gesetzt, die Werte bleiben erhalten. */
		m_okButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				// This must be set before dispose(), because dispose() reads it to decide whether
				// to restore the registered values.
				m_returnValue = true;
				dispose();
			}
		});

		/* Cancel-Button erzeugen. */
		m_cancelButton = new Button(buttonComposite, SWT.NULL);
		m_cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		m_cancelButton.setText(m_resourceBundle.getString("cancel"));
		/* Bei Cancel wird der m_returnValue false gesetzt und alle
		 * Vorherigen Dinge werden wiederhergestellt. (Undo) */
		m_cancelButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				// False makes dispose() run cancelSettings() before the shell goes away.
				m_returnValue = false;
				dispose();
			}
		});
	}

	/**
	 * Erzeugt die Anzeigefläche des Dialogs, also den TabFolder für die Tabs.
	 * @param parent Referenz auf Shell
	 */
	public void createContents(Composite parent) {
		/* Erstelle Hauptfenster, indem die Tabs dargestellt werden. */
		m_tabFolder = new CTabFolder(parent, SWT.BOTTOM);
		m_tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Display.getCurrent() is null off the UI thread, so the dialog must be built on the UI
		// thread.
		Display d = Display.getCurrent();
		// Two colours with one percentage (100) give a single gradient across the whole selected
		// tab; true makes it run vertically.
		m_tabFolder.setSelectionBackground(new Color[] {
				d.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
				d.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT) }, new int[] { 100 }, true);
		m_tabFolder.setSelectionForeground(d.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
	}

	/**
	 * Gibt an, ob beim Öffnen gewartet werden soll, bis der Dialog geschlossen wurde.
	 * 
	 * @param block
	 */
	public void setBlockOnOpen(boolean block) {
		/* Wenn blockOnOpen auf true gesetzt wurde, dann blockt das
		 * Programm, bis eine Rückmeldung da ist. */
		m_blockOnOpen = block;
	}

	/**
	 * Diese Methode dient der Vernichtung des Dialogfensters. Davor wird aber noch überprüft,
	 * ob bei Cancel oder OK vernichtet wurde. Im Falle von Cancel muss alles außer Kraft gesetzt
	 * werden.
	 */
	public void dispose() {
		/* Bei Abbruch Werte wiederherstellen, dann Shell vernichten */
		if (!m_returnValue) {
			// Restore only on cancel; after OK the edited values stay in place.
			cancelSettings();
		}

		// m_isShowing is never cleared, so after this a further open() call returns false without
		// showing anything.
		m_shell.dispose();
	}

	/**
	 * Das Hauptfenster wird geöffnet.
	 * @param width
	 * @param height
	 * @return Den m_returnValue, also ob die Eingaben nun gespeichert oder nur abgebrochen wurden
	 */
	public boolean open(int width, int height) {
		/* Wenn das Property Window noch nicht angezeigt wird, dann tu es. */
		if (!m_isShowing) {
			/* Anzeiger (Flag) setzen! */
			m_isShowing = true;

			/* Fenster Größen */
			Point cursor = m_shell.getDisplay().getCursorLocation();
			// width and height are size hints; SWT.DEFAULT lets the shell compute its preferred
			// size in that direction.
			Point size = m_shell.computeSize(width, height);
			int x = size.x;
			int y = size.y;

			/* Fenster-Grenzen.*/
			Rectangle border = m_shell.getDisplay().getBounds();

			/* Zentriere das Fenster um den Mauszeiger. Das Fenster darf nicht
			 * aus dem Schirm rausrutschen! */
			int xPos = cursor.x - (x / 2);
			// Worked example: cursor x 100 and width 400 give xPos -100, which is clamped to 0.
			// Cursor x 1800, width 400 and display width 1920 give xPos 1600, which the right-edge
			// check lowers to 1520.
			int yPos = cursor.y - (y / 2);
			if (xPos < 0) {
				xPos = 0;
			}
			if (yPos < 0) {
				yPos = 0;
			}
			// The right-edge check runs after the left-edge check, so a window wider than the
			// display ends up with a negative xPos. getBounds() covers the whole display, not one
			// monitor.
			if (xPos + x > border.width) {
				xPos = border.width - x;
			}
			if (yPos + y > border.height) {
				yPos = border.height - y;
			}

			// The size is applied before packTabs(), so the scrolled areas already have their
			// final height when packTabs() compares against it.
			m_shell.setBounds(xPos, yPos, x, y);

			/* Erzeuge Pack der Tabs. */
			packTabs();

			/* Setze das erste Fenster als offenes Tabfenster */
			m_tabFolder.setSelection(0);

			/* Fenster wird erstellt*/
			Display shellDisplay = m_shell.getDisplay();
			m_shell.open();

			/* Warte, falls m_blockOnOpen gesetzt ist, bis die
			 *  Shell vernichtet wurde*/
			while (m_blockOnOpen && !m_shell.isDisposed()) {
				// Runs the event loop until OK or Cancel disposes the shell. Without blocking,
				// open() returns at once with the default false.
				if (!shellDisplay.readAndDispatch())
					shellDisplay.sleep();
			}

			// This is true only if OK was pressed while blocking.
			return m_returnValue;
		}

		/* Anzeigefenster wird bereits angezeigt. Versuch nicht zulässig. */
		return false;
	}

	/**
	 * Führe ein Pack der Tabs aus. Diese sind einzeln zu behandeln, um die Mindesthöhe zu setzen.
	 */
	private void packTabs() {
		for (Iterator iterator = m_tabs.iterator(); iterator.hasNext();) {
			PropertyWindowTab element = (PropertyWindowTab)iterator.next();
			PropertyWindowTab pageTab = element;

			// Tabs whose panel is missing or already disposed are skipped.
			if (pageTab.getComposite() != null
					&& !pageTab.getComposite().isDisposed()) {
				pageTab.getComposite().pack();
				// The minimum height is the larger of the packed content height and the visible
				// height. Example: content 300 and viewport 200 give 300, so a scrollbar appears;
				// content 150 gives 200, so none appears.
				int height = Math.max(
						pageTab.getComposite().getSize().y, pageTab
								.getScrolledCompositeInternal().getSize().y);
				pageTab.getScrolledCompositeInternal().setMinHeight(height);
			}
		}
	}

	/**
	 * Hiermit wird ein Tab erzeugt und am Ende angefügt.
	 * @param titel
	 * @return PropertyWindowTab In diesem Objekt steckt das generierte Tab
	 */
	public PropertyWindowTab createTab(String titel) {
		/* Erstelle einen Tab indem + Tab.Objekt + Fenster Inhalt */
		CTabItem tabItem = new CTabItem(m_tabFolder, SWT.NULL);
		// The tab's scrolled composite is created directly in the tab folder and only then
		// attached to the item as its control.
		PropertyWindowTab tab = new PropertyWindowTab(this, m_tabFolder,
				SWT.NULL);

		/* Füge den generierten Tab zur Tablisten hinzu. */
		m_tabs.add(tab);

		/* Setze Tab Inhalt und Titel */
		tabItem.setControl(tab.getScrolledCompositeInternal());
		tabItem.setText(titel);

		return tab;
	}

	/**
	 * Mit dieser Funktion wird zu jedem AbstractValue eine Kopie in der Hashtable hinterlegt.
	 * Nur mit diesen Objekten läßt sich der Cancel kontrollieren. Diese werden dann
	 * zurückgeschrieben, wenn der Cancel Button gewählt wird.
	 * @param adv Hiermit wird das entsprechende AbstractValue übergeben, was registriert werden soll.
	 */
	public void registerValue(AbstractValue adv) {
		/* Hinterlege eine Kopie des Werts zum Original. */
		m_registeredValues.put(adv, adv.clone());
	}

	/**
	 * Es wird ein komplettes Cancel vollzogen. Alle registrierten Werte
	 * werden auf ihre hinterlegten Kopien zurückgesetzt.
	 */
	private void cancelSettings() {
		/* Iteriere über alle AbstractValues */
	    Set keySet = m_registeredValues.keySet();
		Object o;

		// Hashtable gives no fixed order, so values are restored in no particular sequence.
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			o = iterator.next();
            AbstractValue key = (AbstractValue)o;

			/* Lese die Kopie aus */
			AbstractValue copy = (AbstractValue)m_registeredValues
					.get(key);

			/* Setze das Original auf den Wert der Kopie zurück. */
			try {
				// A failed read leaves that value as it was edited; the loop still restores the
				// remaining values.
				key.readValueFrom(copy);
			} catch (DataTypeReadValueException e) {
			}
		}
	}

	/**
	 * Erzeugt wie in der obigen Überladung ein Tab, nur hier kann zusätzlich noch
	 * ein Index angegeben werden, wo dieser Tab auftauchen soll.
	 * 
	 * @param titel
	 * @param index
	 * @return PropertyWindowTab
	 */
	public PropertyWindowTab createTab(String titel, int index) {
		/* Erstelle einen Tab indem: 
		 * + Tab.Objekt 
		 * + Fenster Inhalt
		 */
		CTabItem tabItem = null;
		// A negative index appends the tab; SWT rejects an index beyond the current item count.
		if (index >= 0) {
			tabItem = new CTabItem(m_tabFolder, SWT.NULL, index);
		} else {
			tabItem = new CTabItem(m_tabFolder, SWT.NULL);
		}
		PropertyWindowTab tab = new PropertyWindowTab(this, m_tabFolder,
				SWT.NULL);

		/* Füge den generierten Tab zur Tablisten hinzu. */
		m_tabs.add(tab);

		/* Setze Tab Inhalt und Titel */
		tabItem.setControl(tab.getScrolledCompositeInternal());
		tabItem.setText(titel);

		return tab;
	}
}
