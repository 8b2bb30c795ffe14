/*
 * Builds a locale picker with a "used" table on the left, add and remove buttons in the middle,
 * and an "available" table on the right, which starts with one language-only locale per ISO
 * language code. Locales move between the tables through the buttons or through a table's default
 * selection. Each inserted row stays sorted by display name, and each row keeps its Locale as item
 * data, which is what getUsedLocales reads back. Every interactive move repacks both columns and
 * then notifies the listeners added through addSelectionListener, whose events carry this
 * composite as widget and item.
 */
package velsato.framework.widgets.inputfields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A locale selector shows all locales steered by a family of necessary
 * translations to be delivered and lets the user choose the subset of required
 * locales.
 */
public class LocaleSelector extends Composite
{
    /**
     * This bundle maintains the localized strings
     */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory
            .getResourceBundle("velsato.util.display.swt");
    
    /**
     * The table with used locales
     */
    public Table m_usedLocalesTable;
    
    /**
     * The column to display the locales in the used locales table
     */
    public TableColumn m_usedLocalesColumn;

    /**
     * The table with available locales
     */
    public Table m_availableLocalesTable;
    
    /**
     * The column to display the locales in the available locales table
     */
    public TableColumn m_availableLocalesColumn;

    /**
     * The button to move selected locales from used to unused
     */
    public Button m_removeButton;

    /**
     * The button to move selected locales from available to used
     */
    public Button m_addButton;

    /**
     * The list with selection listeners
     */
    public List m_selectionListeners = new ArrayList();

    /**
     * Creates a new locale selector. All available locales are displayed in a
     * table and can be selected to be used
     * 
     * @param parent
     *            the parent hosting the new selector control
     * @param style
     *            the widget style
     */
    public LocaleSelector(Composite parent, int style)
    {
        super(parent, style);

        // Three columns, filled in creation order: the used-locales group, the button column and
        // the available-locales group.
        GridLayout layout = new GridLayout(3, false);
        layout.horizontalSpacing = 2;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        // -- used locales
        Composite g = new Composite(this, SWT.NONE);
        g.setLayout(new GridLayout(1, false));
        Label l = new Label(g, SWT.CENTER);
        l.setText(m_resourceBundle.getString("locales.used"));
        m_usedLocalesTable = new Table(g, SWT.MULTI | SWT.BORDER
                | SWT.FULL_SELECTION);
        // For the used group the minimum width is set on the group composite, while for the
        // available group further down it is set on the table itself.
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.minimumWidth = 100;
        g.setLayoutData(layoutData);
        m_usedLocalesTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        m_usedLocalesColumn = new TableColumn(m_usedLocalesTable, SWT.LEFT);
        // -- buttons
        Composite buttonsComp = new Composite(this, SWT.NONE);
        layoutData = new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER);
        layoutData.minimumWidth = 70;
        buttonsComp.setLayoutData(layoutData);
        buttonsComp.setLayout(new GridLayout(1, false));
        // ---- add
        m_addButton = new Button(buttonsComp, SWT.PUSH);
        m_addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER));
        // Both button captions are looked up in the resource bundle using the literal keys " << "
        // and " >> ".
        m_addButton.setText(m_resourceBundle.getString(" << "));
        // ---- remove
        m_removeButton = new Button(buttonsComp, SWT.PUSH);
        m_removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
                | GridData.VERTICAL_ALIGN_CENTER));
        m_removeButton.setText(m_resourceBundle.getString(" >> "));
        // -- available locales
        g = new Composite(this, SWT.NONE);
        g.setLayout(new GridLayout(1, false));
        l = new Label(g, SWT.CENTER);
        l.setText(m_resourceBundle.getString("locales.available"));
        m_availableLocalesTable = new Table(g, SWT.MULTI | SWT.BORDER
                | SWT.FULL_SELECTION);
        layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.minimumWidth = 100;
        m_availableLocalesTable.setLayoutData(layoutData);
        g.setLayoutData(new GridData(GridData.FILL_BOTH));
        m_availableLocalesColumn = new TableColumn(m_availableLocalesTable, SWT.LEFT);
        // -- action listeners
        SelectionAdapter a = new SelectionAdapter()
        {
            // One adapter serves all four widgets, so each handler dispatches on the event source.
            // Default selection, such as a double-click or Enter in a table, moves that table's
            // selected rows to the other table.
            public void widgetDefaultSelected(SelectionEvent e)
            {
                Object o = e.getSource();
                if (o == m_availableLocalesTable)
                {
                    moveFromAvalableToUsedLocales();
                }
                else if (o == m_usedLocalesTable)
                {
                    moveFromUsedToAvalableLocales();
                }
            }

            // A plain row click in a table also arrives here, but it matches neither button, so it
            // only changes the table's selection.
            public void widgetSelected(SelectionEvent e)
            {
                Object o = e.getSource();
                if (o == m_addButton)
                {
                    moveFromAvalableToUsedLocales();
                }
                else if (o == m_removeButton)
                {
                    moveFromUsedToAvalableLocales();
                }
            }
        };
        m_addButton.addSelectionListener(a);
        m_removeButton.addSelectionListener(a);
        m_availableLocalesTable.addSelectionListener(a);
        m_usedLocalesTable.addSelectionListener(a);
        // -- fill available locale
        fillAvailableLocaleTable();
    }

    public void addSelectionListener(SelectionListener l)
    {
        m_selectionListeners.add(l);
    }

    /**
     * A fresh event is built for every notification, and listeners are called in the order they
     * were added. A listener added twice is called twice, since the list does not check for
     * duplicates.
     */
    private void fireSelectionEvent()
    {
        Event ev = new Event();
        ev.item = this;
        ev.widget = this;
        SelectionEvent se = new SelectionEvent(ev);
        Iterator i = m_selectionListeners.iterator();
        while (i.hasNext())
            ((SelectionListener) i.next()).widgetSelected(se);
    }

    /**
     * Insertion keeps the table sorted. The new row goes before the first row whose text compares
     * greater than or equal to the new text, using case-sensitive String.compareTo; otherwise it
     * is appended. For rows "English", "German", adding "French" fails at index 0 and stops at
     * index 1, giving "English", "French", "German". Equal names are not rejected, and the new row
     * lands before the existing one.
     */
    private void addUsedLocale(Locale l)
    {
        String text = l.getDisplayName();
        TableItem[] items = m_usedLocalesTable.getItems();
        int i = 0;
        TableItem item = null;
        for (i = 0; i < items.length; i++)
        {
            if (items[i].getText().compareTo(text) >= 0)
            {
                item = new TableItem(m_usedLocalesTable, SWT.NONE, i);
                break;
            }
        }
        if (item == null)
        {
            item = new TableItem(m_usedLocalesTable, SWT.NONE);
        }
        item.setText(text);
        item.setData(l);
    }

    /**
     * The same sorted insertion as addUsedLocale, applied to the available table.
     */
    private void addAvailableLocale(Locale l)
    {
        String text = l.getDisplayName();
        TableItem[] items = m_availableLocalesTable.getItems();
        int i = 0;
        TableItem item = null;
        for (i = 0; i < items.length; i++)
        {
            if (items[i].getText().compareTo(text) >= 0)
            {
                item = new TableItem(m_availableLocalesTable, SWT.NONE, i);
                break;
            }
        }
        if (item == null)
        {
            item = new TableItem(m_availableLocalesTable, SWT.NONE);
        }
        item.setText(text);
        item.setData(l);
    }

    private void fillAvailableLocaleTable()
    {
        // The table is not cleared first, so this is meant to run once from the constructor. Each
        // two-letter code becomes a language-only locale, shown by its display name in the default
        // locale.
        String[] l = Locale.getISOLanguages();
        for (int i = 0; i < l.length; i++)
            addAvailableLocale(new Locale(l[i]));
        // Pack sizes the single column to its widest entry, so it is redone after every batch of
        // inserts or removals.
        m_availableLocalesColumn.pack();
    }

    /**
     * Removes only the first row whose data equals the locale, and does nothing if there is none.
     * Because Locale.equals also compares country and variant, a locale such as de_DE does not
     * match the language-only entry for "de", which then stays available.
     */
    private void removeAvailableLocaleItem(Locale locale)
    {
        TableItem[] items = m_availableLocalesTable.getItems();
        for (int i = 0; i < items.length; i++)
        {
            Locale l = (Locale) items[i].getData();
            if (l.equals(locale))
            {
                m_availableLocalesTable.remove(i);
                return;
            }
        }
    }

    /**
     * Existing used rows are kept, so calling this twice adds to the list. It fires no selection
     * event, and every element must be a Locale or the cast fails.
     */
    public void setUsedLocales(List locales)
    {
        Iterator locIter = locales.iterator();
        while (locIter.hasNext())
        {
            Locale l = (Locale) locIter.next();
            addUsedLocale(l);
            removeAvailableLocaleItem(l);
        }
        m_usedLocalesColumn.pack();
        m_availableLocalesColumn.pack();
    }

    /**
     * The returned list is new and follows the table order, which is sorted by display name.
     */
    public List getUsedLocales()
    {
        List list = new ArrayList();
        TableItem[] items = m_usedLocalesTable.getItems();
        for (int i = 0; i < items.length; i++)
        {
            list.add((Locale) items[i].getData());
        }
        return list;
    }

    private void moveFromUsedToAvalableLocales()
    {
        // The selected items are captured before any removal.
        TableItem[] items = m_usedLocalesTable.getSelection();
        for (int i = 0; i < items.length; i++)
        {
            addAvailableLocale((Locale) items[i].getData());
            // The index is looked up again for each item because every removal shifts the rows
            // that follow it.
            int index = m_usedLocalesTable.indexOf(items[i]);
            if (index >= 0)
                m_usedLocalesTable.remove(index);
        }
        m_usedLocalesColumn.pack();
        m_availableLocalesColumn.pack();

        // The event is fired even when nothing was selected and nothing moved.
        fireSelectionEvent();
    }

    private void moveFromAvalableToUsedLocales()
    {
        // This mirrors moveFromUsedToAvalableLocales, in the opposite direction.
        TableItem[] items = m_availableLocalesTable.getSelection();
        for (int i = 0; i < items.length; i++)
        {
            addUsedLocale((Locale) items[i].getData());
            int index = m_availableLocalesTable.indexOf(items[i]);
            if (index >= 0)
                m_availableLocalesTable.remove(index);
        }
        m_usedLocalesColumn.pack();
        m_availableLocalesColumn.pack();

        fireSelectionEvent();
    }

}
