package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * MessageDialog displays one or more lines of text and presents buttons for YES, NO, and CANCEL. The static methods
 * use the most recently created instance. The MessageDialog displays up to three buttons and aligns them centered and
 * horizontally in the dialog. If only two buttons should be displayed, the third one becomes invisible.
 */
public final class MessageDialog extends Dialog {

	/**
	 * Static, so it always holds the owner of the most recently built dialog; it is the image
	 * observer for icon sizes.
	 */
	public static Frame ownerFrame = null;

	public Button yesButton = new Button();

	public Button noButton = new Button();

	public Button cancelButton = new Button();

	public boolean laidOut = false;

	public Label messageLabels[];

	private static final Font plainFont = new Font("Dialog", Font.PLAIN, 12);

	private static final Font boldFont = new Font("Dialog", Font.BOLD, 12);

	/**
	 * Static and shared by all dialogs; it stays -1 until a button or the window close sets it.
	 */
	private static int result = -1;

	private static MessageDialog current = null;

	public static Image icon = null;

	/**
	 * Each new dialog replaces the previous one as the instance the static methods use.
	 */
	public MessageDialog(Frame owner) {
		super(owner, true);
		ownerFrame = owner;
		setLayout(null);
		setVisible(false);
		add(yesButton);
		add(noButton);
		add(cancelButton);
		yesButton.setFont(plainFont);
		noButton.setFont(plainFont);
		cancelButton.setFont(plainFont);
		addWindowListener(new WindowAdapter()
		{
			public final void windowClosing(WindowEvent e)
			{
				Object source = e.getSource();
				if (source == MessageDialog.this)
				{
					// Closing the window counts as CANCEL.
					setResult(2);
					closeDialog(MessageDialog.this);
				}
			}
		});
		ActionListener buttonListener = new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				Object source = e.getSource();
				if (source == yesButton)
				{
					setResult(0);
					closeDialog(MessageDialog.this);
				}
				else if (source == noButton)
				{
					setResult(1);
					closeDialog(MessageDialog.this);
				}
				else if (source == cancelButton)
				{
					setResult(2);
					closeDialog(MessageDialog.this);
				}
			}
		};
		yesButton.addActionListener(buttonListener);
		noButton.addActionListener(buttonListener);
		cancelButton.addActionListener(buttonListener);
		// This is the size without insets; addNotify adds the insets once the peer exists.
		setSize(300, 96);
		current = this;
	}

	/**
	 * Once the peer exists, enlarges the dialog by its insets and shifts every component by the top left insets.
	 * This is done only once.
	 */
	public final void addNotify() {
		// The size is read before the peer is created because the insets are only known
		// afterwards.
		Dimension size = getSize();
		super.addNotify();
		// showDialog calls addNotify on every show, so without this flag the dialog would grow and
		// shift its components each time.
		if (laidOut)
		{
			return;
		}
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		Component c[] = getComponents();
		for (int i = 0; i < c.length; i++)
		{
			Point p = c[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			c[i].setLocation(p);
		}
		laidOut = true;
	}

	/**
	 * Paints the icon to the Dialog, if necessary.
	 */
	public final void paint(Graphics g)
	{
		if (icon != null)
		{
			Insets insets = getInsets();
			int iconHeight = icon.getHeight(ownerFrame);
			int totalHeight = messageLabels.length*23;
			if (iconHeight > totalHeight)
			{
				// Here the offset is negative, so the icon is centred on the text block. For
				// example, 2 lines (46 px) and a 60 px icon give top + 12 - 7.
				g.drawImage(icon, insets.left + 12, insets.top + 12 + ((totalHeight - iconHeight)/2), this);
			}
			else
			{
				g.drawImage(icon, insets.left + 12, insets.top + 18, this);
			}
		}
	}

	/**
	 * Shows the confirmation dialog.
	 *
	 * @param message the message
	 * @param title the title for the dialog
	 * @param icon the icon
	 * @return true if YES was selected
	 */
	public static synchronized boolean confirm(String message, String title, Image icon)
	{
		String yesLabel = DialogResources.getString("yes", "Yes");
		String noLabel = DialogResources.getString("no", "No");
		return confirmChoice(message, title, yesLabel, noLabel, icon);
	}

	/**
	 * Shows a dialog with two buttons (yes, no) to confirm a choice.
	 */
	private static synchronized boolean confirmChoice(String message, String title, String yesLabel, String noLabel, Image icon)
	{
		if (showDialog(message, title, yesLabel, noLabel, null, icon) == 0) return true;
		else return false;
	}

	/**
	 * Shows the text in the MessageDialog. If no MessageDialog exists, then result 2 (CANCEL) will be returned. Each
	 * line of the message gets its own label; a line starting with "&lt;b&gt;" is shown in bold. The cancel button is
	 * only shown if a label for it is given.
	 */
	private static synchronized int showDialog(String message, String title, String yesLabel, String noLabel, String cancelLabel, Image icon) {
		// If no dialog was ever constructed, nothing is shown and CANCEL is returned.
		if (current == null) return 2;
		current.yesButton.setLabel(yesLabel);
		current.noButton.setLabel(noLabel);
		if (cancelLabel != null)
		{
			current.cancelButton.setLabel(cancelLabel);
			current.cancelButton.setVisible(true);
		}
		else
		{
			current.cancelButton.setVisible(false);
		}
		// The labels of the previous message are removed so a reused dialog shows only the new
		// text.
		if (current.messageLabels != null)
		{
			for (int i = 0; i < current.messageLabels.length; i++) {
				current.remove(current.messageLabels[i]);
			}
		}
		MessageDialog.icon = icon;
		// Text starts 20 px in; with an icon it starts after the icon width plus a 12 px gap.
		int x = 20;
		if (icon != null)
		{
			x += icon.getWidth(ownerFrame) + 12;
		}
		int count = 0;
		int line = 0;
		int next = -1;
		// This makes the peer and insets exist before measuring; repeat calls do no layout because
		// of laidOut.
		current.addNotify();
		current.messageLabels = null;
		// Counts the newlines; afterwards line holds the index of the last newline, or -1 if there
		// is none.
		do {
			line = next;
			if ((next = message.indexOf('\n', line + 1)) != -1) {
				count++;
			}
		} while (next != -1);
		// Text after the last newline gets its own label, but a trailing newline adds none. "a\nb"
		// gives 2 labels, "a\n" gives 1, and "" gives 0.
		if ((line < message.length() - 1)) {
			current.messageLabels = new Label[count+1];
		}
		else {
			current.messageLabels = new Label[count];
		}
		line = 0;
		next = -1;
		int maxLength = 0;
		for (count = 0; count < current.messageLabels.length; count++) {
			String tempLabel = null;
			Font style = plainFont;
			int firstChar = line;
			if ((next = message.indexOf('\n', firstChar)) == -1){
				next = message.length();
			}
			current.messageLabels[count] = new Label();
			tempLabel = message.substring(firstChar, next);
			// The check is case-insensitive, and the three-character marker is removed from the
			// shown text.
			if (tempLabel.toLowerCase().startsWith("<b>"))
			{
				style = boldFont;
				tempLabel = tempLabel.substring(3);
			}
			current.messageLabels[count].setFont(style);
			current.messageLabels[count].setText(tempLabel);
			int length = current.messageLabels[count].getFontMetrics(style).stringWidth(tempLabel) + 4;
			if (length > maxLength) maxLength = length;
			current.messageLabels[count].setAlignment(Label.LEFT);
			current.add(current.messageLabels[count]);
			line = next + 1;
		}
		// The minimum width is 300. A 400 px line with a 32 px icon (x = 64) gives 400 + 20 + 64 =
		// 484.
		int width = (maxLength + 20 + x > 300) ? maxLength + 20 + x : 300;
		// This adds 90 px for margins and buttons plus 23 px per line; count equals the number of
		// labels here, so 3 lines give 159.
		int height = 90 + (count * 23);
		current.setSize(width, height);
		Insets insets = current.getInsets();
		for (int i = 0; i < current.messageLabels.length; i++) {
			current.messageLabels[i].setBounds(insets.left+x, insets.top + 12 + i * 23,
					current.getWidth() - (20 + x), 23);
		}
		current.setTitle(title);
		int middle = current.getSize().width / 2;
		int position = current.getSize().height - 35;
		int yesTextWidth = current.yesButton.getFontMetrics(plainFont).stringWidth(yesLabel) + 10;
		int noTextWidth = current.yesButton.getFontMetrics(plainFont).stringWidth(noLabel) + 10;
		int cancelTextWidth = 0;

		if (cancelLabel != null) {
			cancelTextWidth=Math.max(84, current.cancelButton.getFontMetrics(plainFont).stringWidth(cancelLabel) + 10);
		}
		// All visible buttons share one width of at least 84 px.
		int buttonWidth = Math.max(Math.max(84, yesTextWidth), Math.max(Math.max(84, noTextWidth), cancelTextWidth));
		if (cancelLabel != null) {
			// With three buttons, NO is centred and YES and CANCEL sit 6 px to either side; with
			// two, a 12 px gap is centred.
			current.yesButton.setBounds(middle - (buttonWidth / 2) - (buttonWidth + 6), position, buttonWidth, 24);
			current.noButton.setBounds(middle - (buttonWidth / 2), position, buttonWidth, 24);
			current.cancelButton.setBounds(middle + (buttonWidth / 2) + 6, position, buttonWidth, 24);
		}
		else {
			current.yesButton.setBounds(middle - (buttonWidth + 6), position, buttonWidth, 24);
			current.noButton.setBounds(middle + 6, position, buttonWidth, 24);
		}
		// The dialog is modal, so this blocks until a button or the window close sets the result
		// and disposes the dialog.
		current.setVisible(true);
		return result;
	}

	/**
	 * Centers the MessageDialog in its parent container (frame).
	 */
	public final void setVisible(boolean visible) {
		if (visible) {
			Component parent = getParent();
			Rectangle parentBounds = parent.getBounds();
			Rectangle thisBounds = getBounds();
			int x = parentBounds.x + (parentBounds.width - thisBounds.width)/2;
			int y = parentBounds.y + (parentBounds.height - thisBounds.height)/2;
			// The dialog is never placed at negative coordinates when it is larger than its
			// parent.
			if (x < 0) x = 0;
			if (y < 0) y = 0;
			setLocation(x , y);
		}
		super.setVisible(visible);
	}

	/**
	 * Disposes the MessageDialog, ignoring any exception.
	 */
	private void disposeDialog()
	{
		try {
			dispose();
		}
		catch (Exception e) { }
	}

	/**
	 * Set the result for the MessageDialog (0=YES, 1=NO, 2=CANCEL).
	 */
	public static int setResult(int res)
	{
		result = res;
		return res;
	}

	/**
	 * Call this, and it will dispose the dialog it's passed.
	 */
	public static void closeDialog(MessageDialog dialog)
	{
		dialog.disposeDialog();
	}
}
