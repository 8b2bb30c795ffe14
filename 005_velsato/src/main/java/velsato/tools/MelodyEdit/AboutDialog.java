package velsato.tools.MelodyEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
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
 * AboutDialog
 * The about dialog shows the version of the application
 * and on which operating system it is running. 
 * Further it shows the check for showing on startup.
 */
public final class AboutDialog extends Dialog {

    //Small font
    private static final Font smallFont = new Font("Arial", Font.PLAIN, 9);
    //Large font
    private static final Font largeFont = new Font("Arial", Font.PLAIN, 12);
    //Close Button
    public Button closeButton = new Button(Messages.translate("button.close"));
    //App Label
    public Label appLabel = new Label("VelsaTo");
	//Title Label
    public Label titleLabel = new Label( Messages.translate("main.title") );
	//Version Label
    public Label versionLabel = new Label();
    //OS Label
    public Label osLabel = new Label(System.getProperty("os.name"));

    //Java Label
    public Label javaLabel = new Label( "Java " + System.getProperty("java.version")
                                  + " " + System.getProperty("java.vendor") );
    // Copyright Label
    public Label copyrightLabel = new Label(Messages.translate("main.copyright"));
    //All rights reserved Label
    public Label rightsLabel = new Label(Messages.translate("main.all.rights.reserved"));
    //WWW Label
    public Label webLabel = new Label(Messages.translate("main.webaddress"));
    // Show on start up
    public Checkbox startupCheckBox = new Checkbox(Messages.translate("question.show.on.startup"));
    
    
    /** Is true when the window is already layout out. */
    public boolean laidOut = false;

    /** The logo image. */
    public Image logo = loadImage("velsato/tools/MelodyEdit/images/MelodyEdit.gif");
    
    /** The parent window. */
    private EditorFrame parent = null;

    /**
     * Create the dialog.
     * @param owner The parent window.
     * @param about True for a modal dialog.
     */
    public AboutDialog(EditorFrame owner, boolean about) {
        // The dialog hangs off owner.frame. The boolean chooses whether it is modal.
        super(owner.frame, about);
        parent = owner;

        // set dialog title
        setTitle(Messages.translate("main.about"));

        // With no layout manager, every component keeps the absolute bounds set below. These are
        // relative to the content area, and addNotify shifts them by the insets.
        setLayout(null);
        // This is the content size, 300 by 228. addNotify adds the insets to it.
        setSize(300, 6*38);
        add(closeButton);

        // Set the small font per default.
        setFont(smallFont);

        // Set the background color for all buttons.
        setBackground(new Color(192, 192, 192));

        // Setup the OK button
        closeButton.setBackground(new Color(192, 192, 192));
        // The close button sits at the bottom right: x 226 plus width 70 ends at 296, inside the
        // 300-pixel width.
        closeButton.setBounds(226, 170, 70, 24);
        closeButton.setFont(largeFont);

        // --- First the labels in the upper section --------------------------
        add(appLabel);
        appLabel.setFont(new Font(null, Font.BOLD | Font.ITALIC, 12));
        appLabel.setBounds(12, 12, 170, 12);
        
        add(titleLabel);
        // Set font 24, bold italic.
        titleLabel.setFont(new Font(null, Font.BOLD | Font.ITALIC, 24));
        titleLabel.setBounds(12, 24, 170, 30);
        add(versionLabel);
        
        // Add version and possibly build label.
        versionLabel.setBounds(12, 54, 170, 24);
        versionLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        
        String vArea = "Version " + Messages.translate("main.version");
        String build = Messages.translate("main.build");
        // The build text is appended only when the lookup of "main.build" returns something other
        // than the key itself.
        if (!build.equals("main.build"))
            vArea += "   Build " + build;
        versionLabel.setText(vArea);
        add(osLabel);
        // OS and Java version.
        osLabel.setBounds(12, 80, 280, 12);
        add(javaLabel);
        javaLabel.setBounds(12, 92, 280, 12);

        // --- Labels in the lower section containing the copy right notice

        add(copyrightLabel);
        copyrightLabel.setBounds(12, 156, 220, 12);
        add(rightsLabel);
        rightsLabel.setBounds(12, 168, 220, 12);
        
        // Add label Web address Label
        add(webLabel);
        webLabel.setBounds(12, 180, 220, 12);
        
        // --- Checkbox to choose the display of this window at startup --
        add(startupCheckBox);
        startupCheckBox.setFont(new Font(null, Font.PLAIN, 10));
        startupCheckBox.setBounds(12, 202, 280, 24);

        // Setup the listeners for the dialog.
        addWindowListener(
            new WindowAdapter() {
                public final void windowClosing(WindowEvent e) {
                    Object t = e.getSource();
                    // Only closing events from this dialog itself close it.
                    if (t==AboutDialog.this) close();
                }
            }
        );

        ActionListener al = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                Object t = e.getSource();
                // The close button goes through confirm, which stores the checkbox state before
                // the window is disposed.
                if (t==closeButton) confirm();
            }
        };
        closeButton.addActionListener(al);
    }

    //* CHECKBOX FUNCTIONS *********************************************************

    /** Set the checked status of the startup checkbox. */
    public final void setShowOnStartup(boolean b) {
        startupCheckBox.setState(b);
    }

    /** 
     * Get the checked status of the startup checkbox 
     * @return true when the startup checkbox is checked 
     */
    public final boolean isShowOnStartup() {
        return startupCheckBox.getState();
    }

    /**
     * Load an icon or image file from the classes path.
     * @param path The logical package path of the file to load.
     * @return The loaded icon or null if the file does not exist.
     */
    private Image loadImage(String path) {
        Image icon = null;
        ClassLoader loader = getClass().getClassLoader();
        // The image is looked up through the class loader. A missing resource leaves the logo
        // null, and paint then skips it.
        URL url = loader.getResource(path);
        if (url!=null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            icon = tk.getImage(url);
        }
        return icon;
    }

    //* HANDLE EVENTS ***************************************************************

    /**
     * This method paints a logo in the top section.
     */
    public final void paint(Graphics g) {
        Insets ins = getInsets();
        // The logo is drawn 100 pixels left of the right edge and 12 pixels below the top inset.
        if (logo!=null) g.drawImage(logo, getWidth() - 100, ins.top + 12, this);
        g.setColor(startupCheckBox.getBackground());
        // Draws a raised strip 28 pixels high along the bottom, inside the insets, in the checkbox
        // background color.
        g.fill3DRect(ins.left, getHeight() - ins.bottom - 28,
                     getWidth() - ins.left - ins.right, 28, true);
    }

    /**
     * Register all components.
     */
    public final void addNotify() {
        // The size is read before the peer exists and the insets are known. laidOut makes the
        // growth and shift happen once even if addNotify runs again. For example, insets of 4, 23
        // top and 4 bottom turn 300x228 into 308x255.
        Dimension size = this.getSize();
        super.addNotify();
        if (laidOut) return;
        Insets ins = getInsets();
        setSize(ins.left + ins.right + size.width, ins.top + ins.bottom + size.height);
        Component[] comps = getComponents();
        for (int i=0; i<comps.length; i++) {
            Point p = comps[i].getLocation();
            p.translate(ins.left, ins.top);
            comps[i].setLocation(p);
        }
        laidOut = true;
    }

    /**
     * Display the dialog in the middle of its parent.
     */
    public final void setVisible(boolean b) {
        if (b) {
            Rectangle r = getParent().getBounds();
            Rectangle r1 = getBounds();
            // Centres the dialog over the parent's bounds. A parent at x 100 with width 800 and a
            // 308-wide dialog gives x 346.
            setLocation(r.x + (r.width - r1.width) / 2, r.y + (r.height - r1.height) / 2);
        }
        super.setVisible(b);
    }
    
    /**
     * Close the window. 
     */
    public final void close() {
    	try { 
    		// Exceptions from dispose are ignored, so closing never throws.
    		dispose(); // dispose the window
		} catch (Exception e) {
			/* ignored */
		}
    }

    /**
     * Hide the dialog on a confirmation.
     */
    public final void confirm() {

        // Hide it now.
        setVisible(false);

        // Save the show at startup flag.
        if (parent != null)
            parent.settings.showOnStartup = isShowOnStartup();

        // Call close.
        close();
    }
}
