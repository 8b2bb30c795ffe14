/*
 * Shows a modal or modeless About box with fixed pixel layout: the constructor places each label,
 * the close button and the startup checkbox at absolute positions. addNotify later shifts them all
 * past the window insets, and setVisible centres the dialog over its parent. Closing through the
 * button writes the inverted checkbox state to the preferences callback before disposing, while
 * closing the window only disposes.
 */
package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Checkbox;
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * The callback must be non-null before confirm runs, since confirm calls it unconditionally.
 */
public final class AboutDialog extends Dialog {
	private static final Font labelFont = new Font(null, 0, 9);
	public Button closeButton = new Button(PictureEditMessages.getString("button.close"));

	public Label appNameLabel = new Label("VelsaTo"),
			titleLabel = new Label(PictureEditMessages.getString("main.title")),
			versionLabel = new Label(),
			osLabel = new Label(System.getProperty("os.name")),
			javaLabel = new Label("Java " + System.getProperty("java.version")
					+ " " + System.getProperty("java.vendor")),
			copyrightLabel = new Label(PictureEditMessages.getString("main.copyright")),
			rightsLabel = new Label(PictureEditMessages
					.getString("main.all.rights.reserved")),
			webLabel = new Label(PictureEditMessages.getString("main.webaddress"));

	public Checkbox showOnStartupBox = new Checkbox(PictureEditMessages
			.getString("question.show.on.startup"));

	public PreferencesDialog callback;

	/**
	 * Null when the resource is not on the class path.
	 */
	public Image logoImage = loadImage("velsato/tools/PictureEdit/images/PictureEdit_logo.gif");

	/**
	 * Guards addNotify so the inset adjustment is applied only once per dialog instance.
	 */
	public boolean laidOut = false;

	public AboutDialog(Frame parent, PreferencesDialog dlg, boolean modal) {
		super(parent, modal);
		this.callback = dlg;
		setTitle(PictureEditMessages.getString(("main.about")));
		// A null layout means every child keeps the bounds set below. These bounds are relative to
		// the inner area and are corrected for insets in addNotify.
		setLayout(null);

		// Initial window size
		setSize(300, 228);

		// Buttons
		add(closeButton);
		closeButton.setBounds(226, 170, 70, 24);

		// Labels
		add(appNameLabel);
		appNameLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 12));
		appNameLabel.setBounds(12, 12, 170, 12);

		add(titleLabel);
		titleLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 24));
		titleLabel.setBounds(12, 24, 170, 30);

		add(versionLabel);
		versionLabel.setBounds(12, 54, 170, 20);
		versionLabel.setFont(new Font("Arial", 0, 11));
		String version = "Version " + PictureEditMessages.getString("main.version");
		String build = PictureEditMessages.getString("main.build");
		// The lookup result is compared with the key itself, so a lookup that returns the key
		// unchanged leaves the build number off.
		if (!build.equals("main.build"))
			version = version + "   Build " + build;

		versionLabel.setText(version);

		add(osLabel);
		osLabel.setBounds(12, 80, 280, 12);
		osLabel.setFont(labelFont);

		add(javaLabel);
		javaLabel.setBounds(12, 92, 280, 12);
		javaLabel.setFont(labelFont);

		add(copyrightLabel);
		copyrightLabel.setFont(labelFont);
		copyrightLabel.setBounds(12, 156, 220, 12);

		add(rightsLabel);
		rightsLabel.setFont(labelFont);
		rightsLabel.setBounds(12, 168, 220, 12);

		add(webLabel);
		webLabel.setFont(labelFont);
		webLabel.setBounds(12, 180, 220, 12);

		// Checkbox

		add(showOnStartupBox);
		// This sits inside the 28-pixel band that paint draws along the bottom edge.
		showOnStartupBox.setBounds(12, 202, 280, 24);
		showOnStartupBox.setFont(new Font(null, 0, 10));

		// Dispose the dialog when its window is closed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Object obj = e.getSource();
				if (obj == AboutDialog.this) {
					// The checkbox state is not written back on this path, unlike the close
					// button.
					closeDialog();
				}
			}
		});

		// Handle events on Buttons.
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object obj = e.getSource();
				if (obj == closeButton) {
					// Only the close button is registered with this listener.
					confirm();
				}
			}
		};

		// Close button
		closeButton.addActionListener(action);
	}

	public void setShowOnStartup(boolean flag) {
		showOnStartupBox.setState(flag);
	}

	private boolean isShowOnStartup() {
		return showOnStartupBox.getState();
	}

	private Image loadImage(final String resource) {
		ClassLoader loader = getClass().getClassLoader();
		URL url = loader.getResource(resource);
		Image image = null;
		if (url != null) {
			image = Toolkit.getDefaultToolkit().getImage(url);
		}
		return image;
	}

	public void paint(Graphics g) {
		Insets insets = getInsets();
		// The logo's left edge is 100 pixels from the right edge of the window, just below the top
		// inset.
		g.drawImage(logoImage, getWidth() - 100, insets.top + 12, this);
		// The band takes the checkbox's background colour so the checkbox blends into it.
		g.setColor(showOnStartupBox.getBackground());
		g.fill3DRect(insets.left, getHeight() - insets.bottom - 28, getWidth()
				- insets.left - insets.right, 28, true);
	}

	public void addNotify() {
		// The size is read before the peer exists, so it is still the inner size of 300x228 set in
		// the constructor.
		Dimension size = getSize();
		super.addNotify();
		if (laidOut)
			return;
		Insets insets = getInsets();
		// After super.addNotify the insets are known. With top 23, bottom 4 and left and right 4
		// each, the window grows to 308x255.
		setSize(insets.left + insets.right + size.width, insets.top
				+ insets.bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point point = components[i].getLocation();
			point.translate(insets.left, insets.top);
			// Each child shifts by the left and top insets. With those example insets the close
			// button moves from (226,170) to (230,193).
			components[i].setLocation(point);
		}
		laidOut = true;
	}

	public void setVisible(boolean flag) {
		if (flag) {
			// Center on parent
			Rectangle parent = getParent().getBounds();
			Rectangle child = getBounds();
			// Integer division centres the dialog. A 308x255 dialog over an 800x600 parent at
			// (0,0) lands at (246,172).
			setLocation(parent.x + (parent.width - child.width) / 2, parent.y
					+ (parent.height - child.height) / 2);
		}
		super.setVisible(flag);
	}

	/**
	 * dispose the dialog
	 */
	public void closeDialog() {

		try {
			dispose();
		} catch (Exception x) {
			// Nothing to do about it.
		}
	}

	public void confirm() {
		setVisible(false);
		// The preference stores the opposite of the checkbox, so a ticked box means the dialog is
		// not hidden on startup.
		callback.setHideOnStartup(!isShowOnStartup());
		closeDialog();
	}
}
