/*
 * Modal AWT dialog that shows four label and value rows with a close button, placed by absolute
 * coordinates. The constructor sizes the label column to the widest caption. setValues then sizes
 * each value label and the dialog, so it should be called before showing. addNotify shifts
 * everything once by the window insets. setVisible centres the dialog on its parent frame, and
 * close hides and disposes it.
 */
package velsato.tools.MelodyEdit;

final
public 
class InfoDialog
extends java.awt.Dialog
{         

	public java.awt.Button closeButton = new java.awt.Button(Messages.translate("close"));
	public java.awt.Label nameLabel = new java.awt.Label(Messages.translate("dialog.info.name"));
	public java.awt.Label versionLabel = new java.awt.Label(Messages.translate("dialog.info.version"));
	public java.awt.Label formatLabel = new java.awt.Label(Messages.translate("dialog.info.format"));
	public java.awt.Label composerLabel = new java.awt.Label(Messages.translate("dialog.info.composer"));

	public java.awt.Label nameValue = new java.awt.Label();
	public java.awt.Label versionValue = new java.awt.Label();
	public java.awt.Label formatValue = new java.awt.Label();
	public java.awt.Label composerValue = new java.awt.Label();

	static {
		Messages.translate("yes");
		Messages.translate("no");
	}
	
	/**
	 * Guards addNotify so the insets are added only once, even if the peer is created again after
	 * dispose.
	 */
	public boolean laidOut = false;

	private static java.awt.Font boldFont = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12);
	private static java.awt.Font plainFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12);
	/**
	 * Shared with setValues; after the constructor it holds the widest bold caption plus 22, which
	 * is the x where values start.
	 */
	private int labelWidth;

	public InfoDialog(java.awt.Frame frame)  {
		super(frame, true);
		setTitle(Messages.translate("dialog.info.title"));
		// With a null layout every component needs explicit bounds, which the lines below set.
		setLayout(null);
		setVisible(false);
		setResizable(false);

		// The width of the widest caption in the bold font plus 10 padding: a widest caption of 60
		// px gives labels 70 px wide.
		labelWidth = getFontMetrics(boldFont).stringWidth(nameLabel.getText());
		java.awt.FontMetrics fm = getFontMetrics(boldFont);
		labelWidth = Math.max(fm.stringWidth(versionLabel.getText()), labelWidth);
		labelWidth = Math.max(fm.stringWidth(formatLabel.getText()), labelWidth);
		labelWidth = Math.max(fm.stringWidth(composerLabel.getText()), labelWidth);
		labelWidth +=10;

		// Rows are 24 px tall at y 0, 24, 48 and 72, with a 12 px left margin.
		add(nameLabel); nameLabel.setFont(boldFont); nameLabel.setBounds(12, 0, labelWidth, 24);
		add(versionLabel); versionLabel.setFont(boldFont); versionLabel.setBounds(12, 24, labelWidth, 24);
		add(formatLabel); formatLabel.setFont(boldFont); formatLabel.setBounds(12,48, labelWidth, 24);
		add(composerLabel); composerLabel.setFont(boldFont); composerLabel.setBounds(12,72, labelWidth,24);

		// Adding the left margin makes labelWidth the x of the value column; with the example
		// above, values start at x 82.
		labelWidth += 12;

		add(nameValue); nameValue.setFont(plainFont); nameValue.setLocation(labelWidth, 0);
		add(versionValue); versionValue.setFont(plainFont); versionValue.setLocation(labelWidth, 24);
		add(formatValue); formatValue.setFont(plainFont); formatValue.setLocation(labelWidth, 48);
		add(composerValue); composerValue.setFont(plainFont); composerValue.setLocation(labelWidth, 72);

		add(closeButton); closeButton.setSize(100, 24);

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public final void windowClosing(java.awt.event.WindowEvent e) {
				Object o;
				if((o = e.getSource()) == InfoDialog.this)
					InfoDialog.this.close();
			}
		});

		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed(java.awt.event.ActionEvent e) {
				Object o;
				if((o = e.getSource()) == InfoDialog.this.closeButton)
					InfoDialog.this.close();
			}
		});
	}

	public final void setValues(String description,
			String version,
			String tonality,
			String composer) {
		java.awt.FontMetrics fm = getFontMetrics(plainFont);
		// Each value label is sized to its own text plus 5 px, while the dialog width follows the
		// widest one.
		int wd0 = fm.stringWidth(description) + 5;
		int wd1 = fm.stringWidth(version) + 5;
		int wd2 = fm.stringWidth(tonality) + 5;
		int wd3 = fm.stringWidth(composer) + 5;
		int wd = Math.max(wd0, Math.max(wd1, Math.max(wd2, wd3)));
		// labelWidth already includes the margin, so 12 px more is added here: widest value 105
		// with labelWidth 82 gives 199. Adding 80 gives 279, below 300, so the dialog is 300 by
		// 144.
		int width = wd + (labelWidth + 12);

		nameValue.setText(description); nameValue.setSize(wd0, 24);
		versionValue.setText(version); versionValue.setSize(wd1, 24);
		formatValue.setText(tonality); formatValue.setSize(wd2, 24);
		composerValue.setText(composer); composerValue.setSize(wd3, 24);

		setSize(width + 80 > 300 ? width + 80: 300, 24*6);
		// Placed relative to the size before insets; addNotify later shifts it along with the
		// other children.
		closeButton.setLocation(getWidth() - 130, getHeight() - 35);
	}

	@Override
	public final void addNotify() {
		// The size is captured before super.addNotify, because insets are known only once the peer
		// exists. The window then grows by the insets so the inner area keeps the planned size.
		java.awt.Dimension d = getSize();
		super.addNotify();

		if(laidOut)
			return;

		java.awt.Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);

		java.awt.Component components[] = getComponents();
		// Every child is moved by the insets, since its coordinates were chosen as if the inner
		// area began at the window's corner.
		for(int i = 0; i < components.length; i++) {
			java.awt.Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}

		laidOut = true;
	}

	@Override
	public final void setVisible(boolean visible) {
		if(visible) {
			// Centres on the parent frame: a parent at (100,100) sized 800x600 and a 300x144
			// dialog give (350,328).
			java.awt.Rectangle prect = getParent().getBounds();
			java.awt.Rectangle rect = getBounds();
			setLocation(prect.x + (prect.width - rect.width)/2,
					prect.y + (prect.height - rect.height)/2);
		}
		super.setVisible(visible);
	}

	public final void close() {
		setVisible(false);
		// Any exception from dispose is swallowed, so close never throws from that call.
		try {
			dispose();
		} catch(Exception e) {
			// ignore
		}
	}

}
