package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Save-options dialog. The two format boxes share formatGroup and so act as radio buttons. The
 * compress and ignore-palette boxes are independent and only count while enabled, which tracks the
 * 4-bit choice.
 */
public final class PictureSaveDialog extends Dialog
{
	/** Flag for first call of <code>addNotify()</code>. */
	public boolean insetsApplied = false;
	
	/** Flag for 4-bit format enabled. */
	public boolean fourBitEnabled;
	
	/** Flag for OK button pressed. */
	public boolean confirmed = false;

	public Button okButton = new Button(PictureEditMessages.getString("ok"));
	public Checkbox fourBitCheckbox = new Checkbox(PictureEditMessages.getString("dialog.save.fourbit"));
	public CheckboxGroup formatGroup = new CheckboxGroup();
	public Checkbox oneBitCheckbox = new Checkbox(PictureEditMessages.getString("dialog.save.onebit"));
	public Checkbox compressCheckbox = new Checkbox(PictureEditMessages.getString("dialog.save.compress"));
	public Checkbox ignorePaletteCheckbox = new Checkbox(PictureEditMessages.getString("dialog.save.ignore.palette"));

	private PictureSaveDialog(Frame parent, boolean modal)
	{
		super(parent, modal);

		/* Size and label the window */
		setTitle(PictureEditMessages.getString("dialog.save.as"));
		// With a null layout every child keeps the absolute bounds given below, measured from the
		// client area; addNotify later shifts them by the window insets.
		setLayout(null);
		// This is the client-area size; addNotify grows the window by the insets once the peer
		// exists.
		setSize(169,143);
		setVisible(false);

		/* add buttons */
		add(okButton);
		okButton.setBounds(84, 108, 66, 27);

		fourBitCheckbox.setCheckboxGroup(formatGroup);
		add(fourBitCheckbox);
		fourBitCheckbox.setBounds(12, 36, 150, 24);

		oneBitCheckbox.setCheckboxGroup(formatGroup);
		add(oneBitCheckbox);
		oneBitCheckbox.setBounds(12, 12, 150, 24);

		// Indented under the format choices because onFourBitChanged ties its enabled state to the
		// 4-bit box.
		add(compressCheckbox);
		compressCheckbox.setBounds(36, 60, 123, 24);
		
		add(ignorePaletteCheckbox);
		ignorePaletteCheckbox.setBounds(36, 84, 123, 24);

		/* setup event listener */
		addWindowListener(
			new WindowAdapter()
			{
				public final void windowClosing(WindowEvent event)
				{
					Object src = event.getSource();
					// Closing the window counts as cancel, so confirmed ends up false.
					if (src == PictureSaveDialog.this)
						cancel();
				}
			});
		ActionListener al =
			new ActionListener()
			{
				public final void actionPerformed(ActionEvent event)
				{
					Object src = event.getSource();
					if (src == okButton)
					{
						confirm();
					}
				}
			};
		okButton.addActionListener(al);
		
		// Only user clicks reach this listener, because setState() fires no ItemEvent; the
		// configure methods therefore set the enabled states themselves.
		ItemListener il =
			new ItemListener()
			{
				public final void itemStateChanged(ItemEvent event)
				{
					Object src = event.getSource();
					if (src == oneBitCheckbox)
						onOneBitChanged();
					else if (src == fourBitCheckbox)
						onFourBitChanged();
				}
			};
		oneBitCheckbox.addItemListener(il);
		fourBitCheckbox.addItemListener(il);
	}

	public PictureSaveDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		this.setTitle(title);
	}
	
	/**
	 * Configure 1-bit checkbox.
	 * Configures the enabled state of 1-bit checkbox and its selection state.
	 * @param enabled Initial enabled state of checkbox.
	 * @param checked Initial checked state of checkbox.
	 */
	public final void configureOneBit(boolean enabled, boolean checked)
	{
		oneBitCheckbox.setEnabled(enabled);
		// A disabled 1-bit box keeps its previous state, but isOneBitSelected reports false for
		// it.
		if (enabled)
		{
			oneBitCheckbox.setState(checked);
			if (checked)
			{
				compressCheckbox.setEnabled(false);
				ignorePaletteCheckbox.setEnabled(false);
			}
		}
	}
	
	/**
	 * Configure 4-bit checkbox.
	 * Configures the enabled state of 4-bit checkbox and its selection state.
	 * @param enabled Initial enabled state of checkbox.
	 * @param checked Initial checked state of checkbox.
	 */
	public final void configureFourBit(boolean enabled, boolean checked)
	{
		fourBitCheckbox.setEnabled(enabled);
		fourBitEnabled = enabled;
		
		// This reads the 1-bit state, so call configureOneBit first; otherwise the compress and
		// palette boxes follow the old selection.
		boolean oneBitChecked = oneBitCheckbox.getState();
		compressCheckbox.setEnabled(!oneBitChecked);
		ignorePaletteCheckbox.setEnabled(!oneBitChecked);
		
		if (enabled)
			fourBitCheckbox.setState(checked);
	}
	
	/**
	 * Set Compressed checkbox selected state.
	 * @param state Checkbox selected state.
	 */
	public final void setCompressSelected(boolean state)
	{
		compressCheckbox.setState(state);
	}
	
	/**
	 * Set Ignore palette checkbox selected state.
	 * @param state Checkbox selected state.
	 */
	public final void setIgnorePaletteSelected(boolean state)
	{
		ignorePaletteCheckbox.setState(state);
	}
	
	/**
	 * Test for 1-bit format selected.
	 * @return Boolean value. <code>true</code> indicates selected state.
	 */
	public final boolean isOneBitSelected()
	{
		// A disabled box reports false whatever its state, so options greyed out by the format
		// choice never reach the caller.
		return oneBitCheckbox.isEnabled() ? oneBitCheckbox.getState() : false;
	}
	
	/**
	 * Test for 4-bit format selected.
	 * @return Boolean value. <code>true</code> indicates selected state.
	 */
	public final boolean isFourBitSelected()
	{
		return fourBitCheckbox.isEnabled() ? fourBitCheckbox.getState() : false;
	}
	
	/**
	 * Test for Compressed checkbox selected.
	 * @return Boolean value. <code>true</code> indicates selected state.
	 */
	public final boolean isCompressSelected()
	{
		return compressCheckbox.isEnabled() ? compressCheckbox.getState() : false;
	}
	
	/**
	 * Test for Ignore palette checkbox selected.
	 * @return Boolean value. <code>true</code> indicates selected state.
	 */
	public final boolean isIgnorePaletteSelected()
	{
		return ignorePaletteCheckbox.isEnabled() ? ignorePaletteCheckbox.getState() : false;
	}
	
	/**
	 * Internal Dialog.addNotify
	 */
	public final void addNotify()
	{
		// The size is read before the peer exists, and insets are only real after
		// super.addNotify() has created it. Example: insets 4,4,23,4 turn 169x143 into 177x170 and
		// move each child by (4,23).
		Dimension d = this.getSize();
		super.addNotify();
		// This guard makes a second addNotify, for example after dispose() and showing again,
		// neither grow the window nor shift the children twice.
		if (this.insetsApplied)
			return;
		Insets in = this.getInsets();
		this.setSize(in.left+in.right+d.width,in.top+in.bottom+d.height);
		Component[] children = this.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			Point p = children[i].getLocation();
			p.translate(in.left,in.top);
			children[i].setLocation(p);
		}
		this.insetsApplied = true;
	}

	/**
	 * Internal Dialog.setVisible
	 */
	public final void setVisible(boolean flag)
	{
		if (flag)
		{
			// Centres on the parent using integer division. Example: a parent at (100,100) sized
			// 400x300 with a 169x143 dialog gives (215,178).
			Rectangle pbounds = this.getParent().getBounds();
			Rectangle dbounds = this.getBounds();
			this.setLocation(
				pbounds.x+(pbounds.width-dbounds.width)/2,
				pbounds.y+(pbounds.height-dbounds.height)/2);
		}
		super.setVisible(flag);
	}
	
	/**
	 * Close Dialog window.
	 * Same as <code>dispose()</code> but ignores any exception.
	 */
	private void closeDialog()
	{
		// Exceptions from dispose() are swallowed so confirm and cancel always finish with
		// confirmed already set.
		try
		{
			dispose();
		}
		catch (Exception e)
		{
			// ignore exception
		}
	}

	/**
	 * Confirm selections.
	 */
	public final void confirm()
	{
		confirmed = true;
		closeDialog();
	}

	/**
	 * Cancel dialog.
	 */
	public final void cancel()
	{
		confirmed = false;
		closeDialog();
	}
	
	/**
	 * Action when 1-bit checkbox changes state.
	 */
	public final void onOneBitChanged()
	{
		// Only acts while 4-bit is offered; otherwise the dependent boxes keep the state
		// configureFourBit gave them.
		if (fourBitEnabled)
		{
			boolean state = oneBitCheckbox.getState();
			compressCheckbox.setEnabled(!state);
			ignorePaletteCheckbox.setEnabled(!state);
		}
	}
	
	/**
	 * Action when 4-bit checkbox changes state.
	 */
	public final void onFourBitChanged()
	{
		boolean state = fourBitCheckbox.getState();
		compressCheckbox.setEnabled(state);
		ignorePaletteCheckbox.setEnabled(state);
	}
}
