/*
 * Asks whether unsaved work should be saved before quitting, with Yes, No and Cancel buttons plus
 * the window's close box. Each of the four choices sets the two static flags and then disposes the
 * dialog, so the caller reads saveChosen and dialogConfirmed once the dialog has closed. The flags
 * are static, so all instances share them and they keep the last answer until the next choice.
 * Components use absolute bounds: addNotify enlarges the window by its insets once, and setVisible
 * centres it over the parent.
 */
package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class QuitConfirmDialog extends Dialog {

    /**
     * True only after Yes; No, Cancel and closing the window all reset it to false.
     */
    public static boolean saveChosen = false;
    /**
     * Starts true and becomes false only through Cancel or closing the window, so it tells the
     * caller whether to go on quitting.
     */
    public static boolean dialogConfirmed = true;

    private static final Font buttonFont = new Font("Dialog", Font.PLAIN, 12);

    /**
     * Set by the first addNotify so that the inset growth and the component shift are applied only
     * once, even if addNotify runs again.
     */
    public boolean sized = false;
    public Button yesButton;
    public Button noButton;
    public Button cancelButton;
    public Label messageLabel;
    public Label saveNowLabel;

    public QuitConfirmDialog(Frame parent, boolean modal) {
        super(parent, modal);

        yesButton = new Button(PictureEditMessages.getString("yes"));
        noButton = new Button(PictureEditMessages.getString("no"));
        cancelButton = new Button(PictureEditMessages.getString("cancel"));
        // Text without a file name; setFileName later replaces it with a quoted name between the
        // same two message parts.
        messageLabel = new Label(PictureEditMessages.getString("dialog.quit.not.saved1")
                + " " + PictureEditMessages.getString("dialog.quit.not.saved2"));
        saveNowLabel = new Label(PictureEditMessages.getString("dialog.quit.save.now"));

        // With a null layout every component keeps the bounds set below. This setVisible call goes
        // through the override with false, so no centring happens here.
        setVisible(false);
        setLayout(null);
        setSize(396, 120);
        setTitle(PictureEditMessages.getString("dialog.quit.title"));
        add(yesButton);
        yesButton.setFont(buttonFont);
        // getHeight() is still 120 at this point, so the buttons sit at y = 85; addNotify later
        // moves them down by the top inset.
        yesButton.setBounds(36, getHeight() - 35, 84, 24);
        add(noButton);
        noButton.setFont(buttonFont);
        noButton.setBounds(156, getHeight() - 35, 84, 24);
        messageLabel.setAlignment(Label.CENTER);
        add(messageLabel);
        messageLabel.setBounds(3, 12, 390, 23);
        add(cancelButton);
        cancelButton.setFont(buttonFont);
        cancelButton.setBounds(276, getHeight() - 35, 84, 24);
        saveNowLabel.setAlignment(Label.CENTER);
        add(saveNowLabel);
        saveNowLabel.setBounds(3, 36, 390, 24);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                // Reacts only to closing this dialog, which counts the same as Cancel.
                if (e.getSource() == QuitConfirmDialog.this) {
                    onWindowClose();
                }
            }
        });
        // One listener serves all three buttons and picks the action by comparing the event
        // source.
        ActionListener actionListener = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (e.getSource() == yesButton) {
                    confirmSave();
                } else if (e.getSource() == noButton) {
                    confirmDiscard();
                } else if (e.getSource() == cancelButton) {
                    cancelQuit();
                }
            }
        };
        noButton.addActionListener(actionListener);
        yesButton.addActionListener(actionListener);
        cancelButton.addActionListener(actionListener);
    }

    public final void addNotify() {
        // The size is read before super.addNotify because the insets are taken after the peer
        // exists; adding them gives room for the frame. With insets of 30 at the top and 8 on the
        // other sides, 396 x 120 becomes 412 x 158.
        Dimension size = getSize();
        super.addNotify();
        if (sized) {
            return;
        }
        int w = getInsets().left + getInsets().right + size.width;
        int h = getInsets().top + getInsets().bottom + size.height;
        setSize(w, h);
        Component[] comps = getComponents();
        // Each component is shifted by the left and top insets so that its coordinates are counted
        // from inside the frame. With those insets, Yes moves from (36, 85) to (44, 115).
        for (int i = 0; i < comps.length; i++) {
            Point p = comps[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            comps[i].setLocation(p);
        }
        sized = true;
    }

    public final void setVisible(boolean b) {
        if (b) {
            // Centres on the parent frame. With the parent at (0, 0) and 800 x 600 and the dialog
            // at 412 x 158, the dialog goes to (194, 221).
            Rectangle r1 = getParent().getBounds();
            Rectangle r2 = getBounds();
            setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
                    + (r1.height - r2.height) / 2);
        }
        super.setVisible(b);
    }

    /**
     * Exceptions from dispose are swallowed, so each choice method always finishes after setting
     * its flags.
     */
    private void disposeDialog() {
        try {
            dispose();
        } catch (Exception e) {
            ;
        }
    }

    public final void setFileName(String fileName) {
        messageLabel.setText(PictureEditMessages.getString("dialog.quit.not.saved1") + " \""
                + fileName + "\" " + PictureEditMessages.getString("dialog.quit.not.saved2"));
    }

    public final void confirmSave() {
        saveChosen = true;
        dialogConfirmed = true;
        disposeDialog();
    }

    public final void confirmDiscard() {
        saveChosen = false;
        dialogConfirmed = true;
        disposeDialog();
    }

    public final void cancelQuit() {
        saveChosen = false;
        dialogConfirmed = false;
        disposeDialog();
    }

    /**
     * Gives the same result as cancelQuit.
     */
    public final void onWindowClose() {
        saveChosen = false;
        dialogConfirmed = false;
        disposeDialog();
    }

}
