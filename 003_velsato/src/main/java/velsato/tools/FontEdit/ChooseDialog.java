/*
 * Builds a modal AWT dialog that offers a list of save, import or export formats and reports which
 * one the user picked. The constructor fills the list and picks the starting row from the mode and
 * preselection. OK, a double click, Cancel or closing the window all end in closeDialog, which
 * records acceptance and disposes the dialog. After the dialog has closed, getResult turns the
 * recorded acceptance and selected row into the value for the caller. The acceptance flag is
 * static, so every instance shares it, and getResult reports whichever dialog closed last.
 */
package velsato.tools.FontEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  A modal dialog for choosing a save, import or export format.
 */
public final class ChooseDialog extends Dialog
{
    public Button okButton;
    public Button cancelButton;

    public List itemList;
    /**
     * selectedIndex is a row in the displayed list, not in saveItems; in mode 4 row 0 shows
     * saveItems[1].
     */
    public int selectedIndex, mode;

    private static final String saveItems[] =
    {
    	FontEditResources.getString("dialog.choose.saveitem0"),
        FontEditResources.getString("dialog.choose.saveitem1"),
        FontEditResources.getString("dialog.choose.saveitem2")
    };

    private static final String importItems[] =
    {
        FontEditResources.getString("dialog.choose.importitem1"),
        FontEditResources.getString("dialog.choose.importitem2"),
 		FontEditResources.getString("dialog.choose.importitem3"),
 		FontEditResources.getString("dialog.choose.importitem4")
    };

    private static final String exportItems[] =
    {
    	FontEditResources.getString("dialog.export.header"),
    	FontEditResources.getString("dialog.export.gnu.c.source"),
    	FontEditResources.getString("dialog.export.asm")
    };

    /**
     * Static, so closeDialog on any instance overwrites the result that every other ChooseDialog's
     * getResult sees.
     */
    public static boolean confirmed;
    /**
     * Set by addNotify after its one-time inset adjustment, so a second addNotify does not grow
     * the dialog again.
     */
    public boolean laidOut;

    /**
     *  Creates a new ChooseDialog instance.
     *
     *  @param frame the topmost frame to use.
     *  @param mode 0 for selecting a save mode, 4 for a save mode without
     *  the first save item, 1 for the import mode, 2 for the export mode.
     *  @param select the item to preselect.
     */
    public ChooseDialog(final Frame frame, final int mode, int select)
    {
        // The true argument makes the dialog modal, so showing it blocks the caller until
        // closeDialog hides it.
        super(frame, true);

        this.okButton = new Button(FontEditResources.getString("ok"));
        this.cancelButton = new Button(FontEditResources.getString("cancel"));
        this.itemList = new List(4);
        this.mode = mode;
        laidOut = false;

        // A mode outside 0, 1, 2 and 4 leaves the list empty and the title unset.
        switch (mode)
        {
        case 0:
        case 4:
            setTitle(FontEditResources.getString("menu.save.as"));
            // Mode 4 starts at 1, so it lists only two save items and each row index is one less
            // than its saveItems index.
            for (int i = (mode == 0) ? 0 : 1; i < saveItems.length; i++)
                itemList.add(saveItems[i]);
            break;

        case 1:
            setTitle(FontEditResources.getString("dialog.import"));
            for (int i = 0; i < importItems.length; i++)
                if (importItems[i] != null)
                    itemList.add(importItems[i]);
            break;

        case 2:
            setTitle(FontEditResources.getString("dialog.export.as"));
            for (int i = 0; i < exportItems.length; i++)
                if (exportItems[i] != null)
                    itemList.add(exportItems[i]);
            break;
        }

        setLayout(new BorderLayout(0, 0));

        // This is the client area; addNotify later adds the window insets to it.
        setSize(260, 200);
        // Passing false skips the centering in the overridden setVisible, which needs the parent
        // bounds only when showing.
        setVisible(false);

        Container one = new Container();
        Container two = new Container();

        one.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        two.setLayout(new GridLayout(1, 0, 5, 3));

        two.add(okButton);
        two.add(cancelButton);
        one.add(two);

        add(itemList, BorderLayout.CENTER);
        add(new Label(FontEditResources.getString("dialog.choose.hint")), BorderLayout.NORTH);
        add(new Label(), BorderLayout.WEST);
        add(new Label(), BorderLayout.EAST);
        add(one, BorderLayout.SOUTH);

        if (mode == 4 || mode == 0)
        {
        	// The select value is mapped to a row that depends on the mode. For example, select 2
        	// gives row 1 in mode 0 (saveItems[1]), and row 0 in mode 4, which getResult shifts
        	// back to 1.
        	switch (select)
        	{
			case 0:
				if (mode == 0)
				{
					selectedIndex = 0;
					itemList.select(selectedIndex);

				}
				else
					itemList.select(selectedIndex = (mode == 4) ? 1 : 2);
				break;
			case 1:
			case 3:
				itemList.select(selectedIndex = (mode == 4) ? 1 : 2);
				break;
			case 2:
			case 4:
			case 5:
				itemList.select(selectedIndex = (mode == 4) ? 0 : 1);
				break;
			default:
				itemList.select(selectedIndex = 0);
			}
        }
        else if (select >= 0)
        {
            itemList.select(selectedIndex = select);
        }
        else
        {
            itemList.select(selectedIndex = 0);
        }

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // A window closed this way counts as cancelled, so getResult returns -1.
                if (e.getSource() == ChooseDialog.this)
                    closeDialog(false);
            }
        });

        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object source;

                if ((source = e.getSource()) == okButton)
                    closeDialog(true);

                if (source == cancelButton)
                    closeDialog(false);
            }
        };

        okButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
        itemList.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event)
            { selectedIndex = itemList.getSelectedIndex(); }
        });
        
        itemList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            { if (e.getClickCount() > 1 && e.getSource() == itemList) closeDialog(true); }
        });
    }

    /**
     *  Returns the selected item from this ChooseDialog, or -1 if the
     *  dialog was not confirmed. In mode 4 the index is shifted by one,
     *  as the first save item is not listed.
     */
    public final int getResult()
    {
        if (confirmed)
        {
            // Adding one turns the displayed row back into the saveItems index, for example row 1
            // becomes 2.
            if (mode == 4)
                return selectedIndex + 1;

            return selectedIndex;
        }

        return -1;
    }

    /**
     * Causes this container to lay out its components.
     */
    public final void addNotify()
    {
        // The size is read before the peer exists, because only after super.addNotify does
        // getInsets return the real border sizes.
        Dimension size = getSize();
        super.addNotify();

        if (this.laidOut)
            return;

        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);

        Component components[] = getComponents();

        for (int i = 0; i < components.length; i++)
        {
            Point p = components[i].getLocation();
            // Each component is moved down and right by the insets so that it clears the window
            // border.
            p.translate(insets.left, insets.top);
            components[i].setLocation(p);
        }

        this.laidOut = true;
    }

    /**
     * Shows or hides this Dialog depending on the value of parameter
     * showIt, centering it on its parent when shown.
     */
    public final void setVisible(boolean showIt)
    {
        if (showIt)
        {
            Rectangle bounds = getParent().getBounds();
            Rectangle rect = getBounds();
            // The dialog is centered on its parent frame. For example, a parent at x 100 with
            // width 800 and a dialog width of 260 gives x = 100 + 270 = 370.
            setLocation(bounds.x + (bounds.width - rect.width) / 2, bounds.y + (bounds.height - rect.height) / 2);
        }

        super.setVisible(showIt);
    }

    /**
     *  Closes this ChooseDialog and set its accepted states to
     *  <CODE>accept</CODE>. Being accepted means that the user has selected
     *  an action, e.g. okay.
     */
    public final void closeDialog(final boolean accept)
    {
        // This is written before hiding, because hiding a modal dialog lets the waiting caller go
        // on to read getResult.
        this.confirmed = accept;
        this.setVisible(false);

        try
        {
            this.dispose();
        }
        catch (Exception e)
        {
        }
    }
}
