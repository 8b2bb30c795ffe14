package velsato.tools.FontEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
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
 * Custom extension of Dialog for displaying an about dialog
 * for the application that owns this dialog.
 */

public final class AboutDialog extends Dialog {
    /**
     * Provides the parent frame and the settings that saveAndClose writes to.
     */
    public EditorContext owner;


    /**
     * The close button label
     */
    public Button closeButton = new Button(FontEditResources.getString("button.close"));

    /**
     * The application name label ('VelsaTo')
     */
    public Label appLabel = new Label("VelsaTo");

    /**
     * The application title label
     */
    public Label titleLabel = new Label(FontEditResources.getString("main.title"));

    /**
     * The application version label ('Version ...')
     */
    public Label versionLabel = new Label();

    /**
     * The operating system label
     */
    public Label osLabel = new Label(System.getProperty("os.name"));

    /**
     * The Java version label
     */
    public Label javaLabel = new Label("Java " +
            System.getProperty("java.version") + " " +
            System.getProperty("java.vendor"));

    /**
     * The copyright notice label
     */
    public Label copyrightLabel = new Label(FontEditResources.getString("main.copyright"));

    /**
     * The rights label
     */
    public Label rightsLabel = new Label(FontEditResources.getString("main.all.rights.reserved"));

    /**
     * The web address label
     */
    public Label webLabel = new Label(FontEditResources.getString("main.webaddress"));

    /**
     * The 'Show on startup' check box
     */
    public Checkbox showOnStartup =
            new Checkbox(FontEditResources.getString("question.show.on.startup"));

    /**
     * A null name lets AWT choose its default font family. It is shared by the small info labels.
     */
    private final static Font labelFont = new Font(null, Font.PLAIN, 9);

    /**
     * The dialog icon
     */
    public Image logo = loadImage("velsato/tools/FontEdit/images/FontEdit.jpg");

    /**
     * Flag to mark this dialog as layed out.
     */
    public boolean laidOut = false;

    /**
     * Creates an About dialog
     * @param po the editor context whose frame owns the dialog.
     */
    public AboutDialog(EditorContext po, boolean modal) {
        // po must be non-null; its frame becomes the parent used for centering.
        super(po.frame, modal);
        owner = po;

        setTitle(FontEditResources.getString("main.about"));
        // With no layout manager every child is placed by setBounds in content coordinates, and
        // addNotify later shifts them by the insets.
        setLayout(null);
        // 300 x 228 is the content size; addNotify adds the window insets to it.
        setSize(300, 228);

        add(closeButton);
        closeButton.setBounds(226, 170, 70, 24);

        add(appLabel);
        // Adding the same component again leaves it in the container once, so the second call has
        // no further effect.
        add(appLabel);
        appLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 12));
        appLabel.setBounds(12, 12, 170, 12);

        add(titleLabel);
        titleLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 24));
        titleLabel.setBounds(12, 24, 170, 24);

        add(versionLabel);
        versionLabel.setBounds(12, 54, 170, 20);
        versionLabel.setFont(new Font("Arial", Font.PLAIN, 11));

        String versionText = "Version " + FontEditResources.getString("main.version");
        String build = FontEditResources.getString("main.build");
        // A lookup that returns the key itself is treated as a missing build number.
        if (!build.equals("main.build")) {
            String buildText = "   Build " + build;
            versionText += buildText;
        }
        versionLabel.setText(versionText);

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

        add(showOnStartup);
        // At y 202 with height 24 the checkbox ends at 226, inside the 28 pixel bar painted from y
        // 200 up to the 228 content height.
        showOnStartup.setBounds(12, 202, 280, 24);
        showOnStartup.setFont(new Font(null, Font.PLAIN, 10));

        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent we) {
                Object eventSource = we.getSource();
                // Closing the window discards the checkbox state; only the close button saves it.
                if (eventSource == AboutDialog.this) {
                    close();
                }
            }
        });

        ActionListener actionListener =
                new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                Object eventSource = actionEvent.getSource();
                if (eventSource == closeButton) {
                    saveAndClose();
                }
            }
        };

        closeButton.addActionListener(actionListener);
    }

    public final void setShowOnStartup(boolean state) {
        showOnStartup.setState(state);
    }

    public final boolean isShowOnStartup() {
        return showOnStartup.getState();
    }

    /**
     * Returns null when the resource is not on this class's loader. Toolkit.getImage loads lazily,
     * so a broken image shows up only when painted.
     */
    private Image loadImage(String location) {
        Image image = null;
        ClassLoader cl = getClass().getClassLoader();
        URL url = cl.getResource(location);
        if (url != null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            image = tk.getImage(url);
        }
        return image;
    }

    /**
     * Paints the logo and a raised bar at the bottom of the dialog.
     */
    @Override
    public final void paint(Graphics g) {
        Insets i = getInsets();
        // The logo's left edge is 100 pixels from the right edge, 12 pixels below the top inset.
        g.drawImage(logo, getWidth() - 100, i.top + 12, this);

        g.setColor(showOnStartup.getBackground());
        // The bar uses the checkbox background, so the checkbox blends into it.
        g.fill3DRect(i.left, getHeight() - i.bottom - 28,
                getWidth() - i.left - i.right, 28, true);
    }

    /**
     * Once the peer exists, grows the dialog by its insets and shifts the
     * children accordingly (only the first time).
     */
    @Override
    public final void addNotify() {
        // The size is read before super.addNotify because the insets are known only once the peer
        // exists. Example: insets 24 top, 4 on the other sides turn 300 x 228 into 308 x 256.
        Dimension d = getSize();
        super.addNotify();
        // addNotify runs again whenever the peer is recreated; without this flag the dialog would
        // grow and the children shift on every showing.
        if (laidOut) {
            return;
        }
        Insets i = getInsets();
        setSize(i.left + i.right + d.width, i.top + i.bottom + d.height);
        Component[] children = getComponents();
        for (int c = 0; c < children.length; c++) {
            Point p = children[c].getLocation();
            p.translate(i.left, i.top);
            children[c].setLocation(p);
        }
        laidOut = true;
    }

    /**
     * Show the dialog at the center of the parent frame.
     */
    @Override
    public final void setVisible(boolean visible) {
        if (visible) {
            // Example: parent at x 100 and 800 wide, dialog 308 wide, gives x = 100 + 246 = 346.
            Rectangle r = getParent().getBounds();
            Rectangle b = getBounds();
            setLocation(r.x + (r.width - b.width) / 2,
                    r.y + (r.height - b.height) / 2);
        }
        super.setVisible(visible);
    }

    /**
     * Close the dialog
     */
    public final void close() {
        try {
            // Exceptions from dispose are ignored.
            dispose();
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the 'Show on Startup' property and closes the dialog.
     */
    public final void saveAndClose() {
        // Hidden first, then the flag is copied into the settings, then the dialog is disposed.
        setVisible(false);
        owner.settings.showAboutOnStartup = isShowOnStartup();
        close();
    }
}
