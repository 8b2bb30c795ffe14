/*
 * Modal AWT dialog that collects the name, width, height and color mode for a new picture. A
 * caller builds it, may preset values with setDefaultName and setDimensions, shows it, and reads
 * confirmed and the public fields once it closes. Text listeners keep widthText and heightText at
 * the last input that parses as an integer, and confirm turns those strings into width and height.
 * The layout nests a grid-bag container of label/field rows beside a column holding the OK and
 * Cancel buttons.
 */
package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Choice;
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog for picture parameters. Contains all information needed to create a
 * new picture component.
 * 
 */
public final class NewPictureDialog extends Dialog
{
	/** If dialog exited with OK press. */
	public boolean confirmed = false;

	/** Width of the new picture. */
	public int width;
	/** Height of the new picture. */
	public int height;

	/** Color mode of the new picture. */
	public int mode;

	/** Name of the new picture. */
	public String name;

	/** Width value as entered so far. */
	public String widthText = "64";
	/** Height value as entered so far. */
	public String heightText = "64";

	public Button okButton;
	public Button cancelButton;
	public TextField nameField;

	public Label nameLabel;
	public Label widthLabel;
	public Label heightLabel;
	public TextField widthField;
	public TextField heightField;
	public Label widthUnitLabel;
	public Label heightUnitLabel;
	public Choice modeChoice;
	public Label modeLabel;

	public NewPictureDialog(Frame parent, boolean modal, boolean cancelEnable)
	{
		super(parent, modal);
		this.okButton = new Button(PictureEditMessages.getString("ok"));
		this.cancelButton = new Button(PictureEditMessages.getString("cancel"));
		this.nameField = new TextField(PictureEditMessages.getString("dialog.new.name"));

		this.nameLabel = new Label(PictureEditMessages.getString("dialog.new.name.label"));
		this.widthLabel = new Label(PictureEditMessages.getString("dialog.new.width.label"));
		this.heightLabel = new Label(PictureEditMessages.getString("dialog.new.height.label"));
		this.widthField = new TextField();
		this.heightField = new TextField();
		this.widthUnitLabel = new Label(PictureEditMessages.getString("pixels"));
		this.heightUnitLabel = new Label(PictureEditMessages.getString("pixels"));

		this.modeChoice = new Choice();
		this.modeLabel = new Label(PictureEditMessages.getString("dialog.new.mode"));

		// set up dialog
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		// The 12-pixel internal padding applies to both top-level containers, because the same
		// constraints object is reused for them.
		c.ipadx = 12;
		c.ipady = 12;
		this.setLayout(gb);
		this.setResizable(false);

		// input field container
		Container config = new Container();
		// RELATIVE makes the field container next-to-last in its row, so the button container
		// added with REMAINDER sits to its right.
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;
		gb.setConstraints(config, c);
		this.add(config);

		GridBagLayout fieldsLayout = new GridBagLayout();
		GridBagConstraints fieldConstraints = new GridBagConstraints();

		config.setLayout(fieldsLayout);

		this.setTitle(PictureEditMessages.getString("dialog.new.title"));
		this.setVisible(false);

		// Each row pairs a RELATIVE label with a REMAINDER field, so the field ends the row and
		// the next label starts a new one.
		fieldConstraints.gridwidth = GridBagConstraints.RELATIVE;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.EAST;
		fieldConstraints.insets.bottom = 6;
		fieldsLayout.setConstraints(nameLabel, fieldConstraints);
		config.add(nameLabel);
		nameLabel.setAlignment(Label.LEFT);

		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.EAST;
		fieldsLayout.setConstraints(nameField, fieldConstraints);
		config.add(nameField);

		fieldConstraints.gridwidth = GridBagConstraints.RELATIVE;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.EAST;
		fieldsLayout.setConstraints(widthLabel, fieldConstraints);
		config.add(widthLabel);
		widthLabel.setAlignment(Label.LEFT);

		Container widthContainer = new Container();
		{
			// With one row set, GridLayout derives the column count from the child count, so the
			// field and the unit label each take half the width.
			GridLayout flow = new GridLayout(1, 3);
			widthContainer.setLayout(flow);
		}
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.EAST;
		fieldsLayout.setConstraints(widthContainer, fieldConstraints);
		config.add(widthContainer);
		widthContainer.add(widthField);
		widthField.setText(widthText);
		widthContainer.add(widthUnitLabel);

		fieldConstraints.gridwidth = GridBagConstraints.RELATIVE;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldsLayout.setConstraints(heightLabel, fieldConstraints);
		config.add(heightLabel);
		heightLabel.setAlignment(Label.LEFT);

		Container heightContainer = new Container();
		{
			GridLayout flow = new GridLayout(1, 3);
			heightContainer.setLayout(flow);
		}
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldsLayout.setConstraints(heightContainer, fieldConstraints);
		config.add(heightContainer);
		heightContainer.add(heightField);
		heightField.setText(heightText);
		heightContainer.add(heightUnitLabel);

		fieldConstraints.gridwidth = GridBagConstraints.RELATIVE;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldsLayout.setConstraints(modeLabel, fieldConstraints);
		config.add(modeLabel);
		modeLabel.setAlignment(Label.LEFT);

		// Item order fixes the meaning of mode: index 0 is the one-bit entry and index 1 the
		// four-bit entry.
		modeChoice.addItem(PictureEditMessages.getString("dialog.new.mode.onebit"));
		modeChoice.addItem(PictureEditMessages.getString("dialog.new.mode.fourbit"));
		modeChoice.select(1);
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldsLayout.setConstraints(modeChoice, fieldConstraints);
		config.add(modeChoice);

		// button container
		Container choice = new Container();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.insets.right = 12;
		c.insets.top = 6;
		gb.setConstraints(choice, c);
		this.add(choice);

		// Three rows for two buttons leave the bottom row empty, so the buttons take only the top
		// two thirds of the column.
		GridLayout l = new GridLayout(3, 1);
		l.setVgap(6);
		choice.setLayout(l);
		choice.add(okButton);
		choice.add(cancelButton);

		// Without cancelEnable the button is greyed out and gets no listener below; closing the
		// window then calls close without touching confirmed.
		cancelButton.setEnabled(cancelEnable);

		this.pack();

		this.addWindowListener(new WindowAdapter()
		{
			/** Closes the dialog upon detecting a close request.
		 * 
		 */
			@Override
			public void windowClosing(WindowEvent e)
			{
				Object src = e.getSource();
				// Closing the window only disposes the dialog, so confirmed stays at its previous
				// value, false unless confirm ran.
				if(src == NewPictureDialog.this)
					NewPictureDialog.this.close();
			}
		});

		ActionListener l2 = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object b;
				// OK and Cancel share one listener that dispatches on the event source.
				if((b = e.getSource()) == okButton)
					NewPictureDialog.this.confirm();
				if(b == cancelButton)
					NewPictureDialog.this.cancel();
			}
		};
		okButton.addActionListener(l2);
		if(cancelEnable)
			cancelButton.addActionListener(l2);

		TextListener l3 = new TextListener()
		{
			public void textValueChanged(TextEvent e)
			{
				Object src = e.getSource();
				if(src == widthField)
					NewPictureDialog.this.onWidthEdited();
				if(src == heightField)
					NewPictureDialog.this.onHeightEdited();
			}
		};
		widthField.addTextListener(l3);
		heightField.addTextListener(l3);

		// This overrides the earlier select(1), so the dialog opens with the one-bit mode
		// selected.
		modeChoice.select(0);
	}

	@Override
	public final void setVisible(boolean b)
	{
		if(b)
		{
			// Centers the dialog over its parent: a parent at (100,100) sized 400x300 with a
			// 200x100 dialog puts it at (200,200).
			Rectangle b3 = getParent().getBounds();
			Rectangle b2 = getBounds();
			setLocation(b3.x + (b3.width - b2.width) / 2, b3.y + (b3.height - b2.height) / 2);
		}
		super.setVisible(b);
	}

	public final void close()
	{
		try
		{
			// Any exception from dispose is ignored, so close can be called from confirm, cancel
			// or the window event without failing.
			dispose();
		}
		catch(Exception e)
		{
		}
	}

	/** Set default picture name. Fills the supplied name into the name field and
	 * disables editing of that field.
	 * 
	 * @param name default name of picture
	 */
	public final void setDefaultName(String name)
	{
		nameField.setText(name);
		// Disabling the field means the supplied name is the one confirm reads back.
		nameField.setEnabled(false);
	}

	/** Set picture dimensions. Sets the supplied width and height as the
	 * initial picture size displayed in the picture dialog.
	 * @param width picture width in pixels
	 * @param height picture height in pixels
	 */
	public final void setDimensions(final int width, final int height)
	{
		// The stored strings are updated along with the fields, since confirm parses the strings,
		// not the field text.
		widthText = String.valueOf(width);
		heightText = String.valueOf(height);
		widthField.setText(widthText);
		heightField.setText(heightText);
	}

	/**
	 * Confirms all content and exits dialog normally.
	 */
	public final void confirm()
	{
		confirmed = true;
		// widthText and heightText only ever hold strings that parsed, or the initial "64", so
		// these calls do not throw; zero or negative values such as "-5" are still accepted.
		width = Integer.parseInt(widthText);
		height = Integer.parseInt(heightText);
		name = nameField.getText();
		// mode is the selected index, 0 or 1, as set up by the item order above.
		mode = modeChoice.getSelectedIndex();

		// The dialog is hidden before dispose so it leaves the screen even if dispose fails
		// silently.
		this.setVisible(false);
		this.close();
	}

	public final void cancel()
	{
		this.setVisible(false);
		// confirmed is reset here, so a cancel after an earlier confirm still reports false.
		this.confirmed = false;
		this.close();
	}

	/**
	 * Accepts the width text when it is a valid number, otherwise restores
	 * the last valid value.
	 */
	public final void onWidthEdited()
	{
		String text = widthField.getText();

		boolean result = true;
		int newVal = 0;
		try
		{
			// An empty field or text such as "64a" throws here, and the field is reset to the last
			// accepted text.
			newVal = Integer.parseInt(text);
		}
		catch(NumberFormatException e)
		{
			result = false;
			widthField.setText(widthText);
		}

		if(result)
		{
			// Only parseable text is stored, which is what lets confirm parse widthText without a
			// check.
			widthText = text;
			width = newVal;
		}
	}

	/**
	 * Accepts the height text when it is a valid number, otherwise restores
	 * the last valid value.
	 */
	public final void onHeightEdited()
	{
		String text = heightField.getText();

		boolean result = true;
		int newVal = 0;
		try
		{
			// Same rule as for width: text that does not parse brings back the last accepted
			// height text.
			newVal = Integer.parseInt(text);
		}
		catch(NumberFormatException e)
		{
			result = false;
			heightField.setText(heightText);
		}

		if(result)
		{
			// heightText and height are updated together, so both always reflect the same accepted
			// input.
			heightText = text;
			height = newVal;
		}
	}
}
