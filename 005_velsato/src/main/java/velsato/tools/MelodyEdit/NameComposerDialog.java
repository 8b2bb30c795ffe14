package velsato.tools.MelodyEdit;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A simple dialog for entering a name and a composer.
 */
public final class NameComposerDialog extends Dialog {

	public Button okButton = new Button(Messages.translate("ok"));
	public Button cancelButton = new Button(Messages.translate("cancel"));
	public Label nameLabel = new Label(Messages.translate("new.name"));
	public TextField nameField = new TextField();
	public TextField composerField = new TextField();
	public Label composerLabel = new Label(Messages.translate("new.composer"));
	/**
	 * These statics are shared by every instance and hold the result of the last dialog closed
	 * with OK or Cancel. Read them after the modal setVisible(true) returns.
	 */
	public static boolean confirmed = false;
	public static String newName = "";
	public static String newComposer = "";
	/**
	 * Modal dialog. When editable is false, the name field is read-only and Cancel is disabled, so
	 * only OK can close it.
	 */
	public NameComposerDialog(Frame owner, String title, String name,
			String composer, boolean editable) {
		super(owner, true);
		setTitle(title);
		setResizable(false);
		GridBagLayout thisLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(thisLayout);

		Container c1 = new Container();
		Container south = new Container();

		// add components to main panel
		constraints.insets.left = 12;
		constraints.insets.top = 12;
		constraints.insets.bottom = 12;
		constraints.insets.right = 12;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.RELATIVE;
		constraints.fill = GridBagConstraints.BOTH;

		thisLayout.setConstraints(c1, constraints);
		this.add(c1);

		// add components to south panel and set its layout
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, which puts the button row last,
		// below c1 (RELATIVE).
		constraints.gridheight = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		thisLayout.setConstraints(south, constraints);
		this.add(south);
		GridLayout control = new GridLayout(1, 3);
		south.setLayout(control);
		control.setHgap(6);

		this.setVisible(false);

		// fill south panel with OK and Cancel buttons
		south.add(new Label());
		south.add(okButton);
		south.add(cancelButton);

		// add components to center panel
		GridBagLayout center = new GridBagLayout();
		c1.setLayout(center);
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		center.setConstraints(nameLabel, gridBagConstraints1);
		c1.add(nameLabel);

		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.weightx = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		center.setConstraints(nameField, gridBagConstraints1);
		c1.add(nameField);

		nameField.setText(name);
		nameField.setEditable(editable);

		gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints1.weightx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		center.setConstraints(composerLabel, gridBagConstraints1);

		c1.add(composerLabel);

		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.weightx = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		center.setConstraints(composerField, gridBagConstraints1);
		c1.add(composerField);

		composerField.setText(composer);

		// install handlers
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Object src = e.getSource();
				if (src == NameComposerDialog.this) {
					// In read-only mode the window's close box does nothing. Closing through the
					// window calls cancel(), so confirmed is reset to false.
					if (cancelButton.isEnabled())
						cancel();
				}
			}
		});

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == okButton)
					accept();

				if (source == cancelButton)
					cancel();
			}
		};

		okButton.addActionListener(al);
		cancelButton.addActionListener(al);

		// if opened in read mode, disable the cancel button
		if (!editable)
			cancelButton.setEnabled(editable);

		pack();
	}

	/** Before this dialog is made visible, set up proper position. */
	@Override
	public final void setVisible(boolean makeVisible) {
		// place dialog in center of parent frame
		if (makeVisible) {
			// Centers on the owner without clamping. Example: frame x=100, width=800 and dialog
			// width=300 give x = 100 + 250 = 350. A dialog wider than the frame gets an x left of
			// the frame.
			Rectangle frame = getParent().getBounds();
			Rectangle dialog = getBounds();
			setLocation(frame.x + (frame.width - dialog.width) / 2, frame.y
					+ (frame.height - dialog.height) / 2);
		}
		super.setVisible(makeVisible);
	}

	/** Closes the dialog. */
	public final void close() {
		// Any exception from hiding or disposing is swallowed.
		try {
			this.setVisible(false);
			this.dispose();

		}

		catch (Exception e) {
		}
	}

	/** Saves the entered name and composer and closes the dialog. */
	public final void accept() {
		// Set before close() so the caller sees the result when the modal call returns.
		confirmed = true;
		newName = nameField.getText();
		newComposer = composerField.getText();
		close();
	}

	/** Closes the dialog without saving anything. */
	public final void cancel() {
		confirmed = false;
		close();
	}
}
