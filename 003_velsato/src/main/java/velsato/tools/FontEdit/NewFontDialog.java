/*
 * A modal AWT dialog that asks for a new font's name and point size. The constructor lays out a
 * name column and a size column side by side, above a right-aligned OK/Cancel row. It fills the
 * size list from settings, then packs the dialog and doubles its width. Answers are left in static
 * fields: OK sets confirmed, the name and the parsed size, while Cancel or closing the window
 * clears confirmed and hides the dialog. Callers read those statics once the modal
 * setVisible(true) returns.
 */
package velsato.tools.FontEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class NewFontDialog extends Dialog {
    public Label nameLabel = new Label(FontEditResources.getMessage("dialog.new.name.label"));
    public Label sizeLabel = new Label(FontEditResources.getMessage("dialog.new.size.label"));
    public Choice sizeChoice = new Choice();
    public TextField nameField = new TextField(FontEditResources.getMessage("dialog.new.name"));
    public Button cancelButton = new Button(FontEditResources.getMessage("cancel"));
    public Button okButton = new Button(FontEditResources.getMessage("ok"));

    /**
     * Static, so every instance shares them, and they keep the last answer until the next OK or
     * cancel. A cancel does not reset selectedName or selectedSize, so check confirmed first.
     */
    public static boolean confirmed = false;
    public static int selectedSize;
    public static String selectedName;

    /**
     * Create a new font dialog
     */
    public NewFontDialog(Frame owner, boolean canCancel) {
        super(owner, true);
        Container panel,panel0,panel1;
        GridBagLayout panelLayout;
        GridBagConstraints c;
        Font font = new Font("Dialog",Font.BOLD,12);
        this.setTitle(FontEditResources.getMessage("dialog.new.title"));
        setLayout(new BorderLayout(5,5));
        setVisible(false);

        // With canCancel false, Cancel stays disabled and the window-closing handler then ignores
        // the close request, so OK is the only way out.
        cancelButton.setEnabled(canCancel);
        panelLayout = new GridBagLayout();
        c = new GridBagConstraints();

        // build name panel
        panel0 = new Container();
        panel0.setLayout(new GridLayout(2,1));
        panel0.add(nameLabel);
        panel0.add(nameField);

        // build size panel
        panel1 = new Container();
        panel1.setLayout(new GridLayout(2,1));
        panel1.add(sizeLabel);
        panel1.add(sizeChoice);

        // build main panel
        panel = new Container();
        panel.setLayout(panelLayout);
        c.weightx = 1.0;
        c.insets = new Insets(0,12,0,3);
        c.fill = GridBagConstraints.HORIZONTAL;
        // RELATIVE makes panel0 the next-to-last cell and REMAINDER ends the row with panel1. Only
        // the name column has weight and horizontal fill, so extra width goes to the text field
        // while the size column keeps its preferred width.
        c.gridwidth = GridBagConstraints.RELATIVE;
        panelLayout.setConstraints(panel0,c);
        panel.add(panel0);
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0,3,0,12);
        c.weightx = 0.0;
        panelLayout.setConstraints(panel1,c);
        panel.add(panel1);
        add(panel,"Center");

        // build size select list
        int minSize = FontEditSettings.getInt("fonted.fontsize.min",8);
        int maxSize = FontEditSettings.getInt("fonted.fontsize.max",48);

        // With the defaults 8 and 48, the list holds 41 entries from "8" to "48", and select(0)
        // preselects "8".
        for (int i=minSize;i<=maxSize;i++) sizeChoice.addItem(String.valueOf(i));
        sizeChoice.select(0);

        // put button panel
        Container panelBorder = new Container();
        Container panelButton = new Container();
        panelButton.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
        panelBorder.setLayout(new GridLayout(1,0,5,3));
        panelBorder.add(okButton);
        panelBorder.add(cancelButton);
        panelButton.add(panelBorder);
        add(panelButton, "South");

        // add window listener
        this.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent evt) {
                Object source;
                // Only closing this dialog itself is handled, and only while Cancel is enabled.
                if ((source = evt.getSource()) == NewFontDialog.this) {
                    if (cancelButton.isEnabled()) cancel();
                }
            }
        });

        // add action listener
        ActionListener al = new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                Object source;
                if ((source = evt.getSource()) == okButton) {
                    confirm();
                } else if (source == cancelButton) {
                    cancelAction();
                }
            }

            private void confirm() {
                confirmed = true;
                selectedName = nameField.getText();
                // Each item was produced by String.valueOf on an int in the fill loop, so the
                // selected text parses back to that size.
                selectedSize = Integer.parseInt(sizeChoice.getSelectedItem());
                close();
            }

            private void cancelAction() {
                confirmed = false;
                close();
            }

        };

        okButton.addActionListener(al);
        cancelButton.addActionListener(al);

        this.pack();
        Dimension dim = this.getSize();
        // pack sets the preferred size, and only the width is then doubled: for example, a packed
        // 200 by 120 dialog becomes 400 by 120.
        this.setSize((int)dim.getWidth() * 2, (int)dim.getHeight());
    }

    /**
     * Presets and locks the name and disables Cancel. The user can then only pick a size and
     * confirm.
     */
    public final void setFixedName(String name) {
        nameField.setText(name);
        nameField.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    public final void close() {
        setVisible(false);
    }

    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            // center the dialog on its parent on the screen (the parent may be a frame embedded
            // in the IDE, whose bounds are relative to its tab); on the screen while not shown
            setLocationRelativeTo(getParent());
        }
        super.setVisible(visible);
    }

    /**
     * Used by the window-closing handler and does the same as the Cancel button: it clears
     * confirmed and hides the dialog, which unblocks the caller waiting in the modal
     * setVisible(true).
     */
    public final void cancel() {
        confirmed = false;
        close();
    }

}
