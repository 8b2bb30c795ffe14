package velsato.tools.MelodyEdit;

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

/**
 * The SaveQuitDialog-Class implements a dialog which appears when the user
 * tries to quit an unsaved workspace.
 * It's made of three Buttons and two Labels.
 */
public final class SaveQuitDialog extends Dialog {

    /** True once the insets have been added to the dialog and its components. */
    public boolean saveChosen = false;

    /** Button pressed if user wants IDE to be saved. */
    public Button yesButton = new Button(Messages.translate("yes"));
    /** Button pressed if user does not want IDE to be saved. */
    public Button noButton = new Button(Messages.translate("no"));
    /** Button pressed if user hasn't decided, yet. */
    public Button cancelButton = new Button(Messages.translate("cancel"));

    /** Informs user that his work has not been saved. */
    public Label messageLabel = new Label(Messages.translate("dialog.quit.not.saved1") + " " + Messages.translate("dialog.quit.not.saved2"));
    /** Asks user if he want to save the workspace or not. */
    public Label hintLabel = new Label(Messages.translate("dialog.quit.save.now"));

    /** True if a save of the IDE is requested after unvisibility of the dialog. */
    public static boolean saveRequested = false;

    /** True if quitting should go on (with or without saving). */
    public static boolean continueQuit = true;


    /** Creates and arranges the buttons, label and listeners. */
    public SaveQuitDialog(final Frame frame) {

        // create dialog
        super(frame, true);
        // Null layout: every component is placed with setBounds in pixels, so all sizes below are
        // hand-computed and must be kept consistent.
        this.setLayout(null);
        this.setFont(new Font("Dialog", Font.PLAIN, 12));
        this.setTitle(Messages.translate("dialog.quit.title"));
        // Message width plus 10 px padding, clamped to at least 300 so the button row (the last
        // button ends at x=298) fits. A 200 px text gives 300, so the dialog is 320 wide.
        int fontWidth = getFontMetrics(getFont()).stringWidth(messageLabel.getText()) + 10;
        fontWidth = (fontWidth < 300) ? 300 : fontWidth;
        // The extra 20 px gives the 10 px label margin on each side. The height of 120 excludes
        // insets, which addNotify adds later.
        setSize(fontWidth + 20, 120);
        setVisible(false);

        // create save-button
        add(yesButton);
        // Buttons sit 35 px above the pre-inset bottom, at y=85. The 96 px step between x
        // positions leaves 12 px gaps.
        yesButton.setBounds(22, getHeight() - 35, 84, 24);

        // create don't-save-button
        add(noButton);
        noButton.setBounds(118, getHeight() - 35, 84, 24);

        // create cancel-button
        add(cancelButton);
        cancelButton.setBounds(214, getHeight() - 35, 84, 24);

        // create the two labels
        add(messageLabel);
        messageLabel.setAlignment(Label.CENTER);
        messageLabel.setBounds(10, 12, fontWidth, 23);
        add(hintLabel);
        hintLabel.setAlignment(Label.CENTER);
        hintLabel.setBounds(10, 36, fontWidth, 24);


        // closing the window cancels the quit
	this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                Object source;
                // Closing the window counts as cancel, so the quit does not go on.
                if ((source = e.getSource()) == SaveQuitDialog.this)
                    cancelQuit();
            }
        });

	// Listener for the Button-Push
        ActionListener buttonListener = new ActionListener() {
            /** What happens if a Button is pressed? */
            public final void actionPerformed(ActionEvent e) {

                Object source;
                if ((source = e.getSource()) == yesButton)
                    saveAndQuit();
                else if (source == noButton)
                    quitWithoutSaving();
                else if (source == cancelButton)
                    cancelQuit();
	    }
	};

        // add the Listeners to the buttons
        noButton.addActionListener(buttonListener);
        yesButton.addActionListener(buttonListener);
        cancelButton.addActionListener(buttonListener);

    }


    /** Called when the user creates the dialog. Adds Insets to Dialog. */
    public final void addNotify() {

        Dimension d = getSize();
        // The size is read before super.addNotify creates the peer that reports insets, so this
        // stored size is treated as the client area.
        super.addNotify();

        // Insets are added only once per layout. addNotify runs again whenever the dialog is shown after
        // dispose, and would otherwise grow it each time.
        if (saveChosen)
            return;

        // in order to guarantee the full extend of the dialog (menubars, borders etc.)
        setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);

        // we also have to set the components (since we've changed their dimension)
        Component[] comps = getComponents();
        Point p;
        // Every component is shifted by the top-left inset so the constructor's coordinates stay
        // relative to the client area.
        for (int i = 0; i < comps.length; i++) {
            p = comps[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            comps[i].setLocation(p);
	}
        // the insets have been added to this layout, change saveChosen
        saveChosen = true;
    }


    /** Called everytime the dialog is set to visible. */
    public final void setVisible(boolean visible) {
        if (visible) {
            // this is a quick and kind of dirty recentering of the dialog
            Rectangle parentDim = getParent().getBounds();
            Rectangle dialogDim = getBounds();
            setLocation(parentDim.x + (parentDim.width - dialogDim.width) / 2,
                        parentDim.y + (parentDim.height - dialogDim.height) / 2);
        }
        super.setVisible(visible);
    }


    /** Makes sure the dialog is centered even if the filename is very long. */
    public final void setFileName(String fileName) {

        // create new message text
        messageLabel.setText(Messages.translate("dialog.quit.not.saved1") + " \"" + fileName + "\" " + Messages.translate("dialog.quit.not.saved2"));
        // Same width rule as in the constructor.
        int fontWidth = getFontMetrics(getFont()).stringWidth(messageLabel.getText()) + 10;
        fontWidth = (fontWidth < 300) ? 300 : fontWidth;
        setSize(fontWidth + 20, 120);
        // the new size and bounds exclude insets, so addNotify must add them again
        saveChosen = false;

        // resize the labels
        messageLabel.setBounds(10, 12, fontWidth, 23);
        hintLabel.setBounds(10, 36, fontWidth, 24);

        // center the buttons
        yesButton.setBounds((fontWidth - 256) / 2, getHeight() - 35, 84, 24);
        noButton.setBounds((fontWidth - 256) / 2 + 96, getHeight() - 35, 84, 24);
        cancelButton.setBounds((fontWidth - 256) / 2 + 192, getHeight() - 35, 84, 24);
    }


    /** Closes and disposes the Dialog. */
    private void dismiss() {
	this.dispose();
    }

    /** Saves and quits the program, too. */
    public final void saveAndQuit() {
        // The choice is left in static fields for the caller to read once the modal dialog
        // returns. The values persist until the next choice.
        saveRequested = true;
        continueQuit = true;
        dismiss();
    }

    /** Quits program without saving. */
    public final void quitWithoutSaving() {
        saveRequested = false;
        continueQuit = true;
        dismiss();
    }

    /** Cancels whole quit-action. */
    public final void cancelQuit() {
        saveRequested = false;
        // Cancel also clears saveRequested, so no save follows.
        continueQuit = false;
        dismiss();
    }

}
