package velsato.tools.MelodyEdit;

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
 * This type of dialog is used to display a message with up to
 * three buttons.  
 * 
 * <p>The MessageDialog is modal; the owning frame is kept in a static field.</p>
 * 
 * @see Dialog
 */
public final class MessageDialog extends Dialog {

    //Layout
    /** True if already laid out (dimension has been set). */
    public boolean laidOut = false;

    // Button 1
    /** First button */
    public Button button1 = new Button();
    
    // Button 2
    /** Second button */
    public Button button2 = new Button();
    
    // Button 3
    /** Third button. */
    public Button button3 = new Button();
    
    // Labels
    public Label[] labels;
    
    // fonts
    /** Normal font of the window. */
    private static final Font font = new Font("Dialog", Font.PLAIN, 12);
    
    /** Bold font of the window. */
    private static final Font boldFont = new Font("Dialog", Font.BOLD, 12);
    
    /** The top window. */
    public static Frame owner = null;
    
    /**
     * The icon
     */
     public static Image image;
    
    

    /**
     *  
     * The constructor
     * 
     * @param frame The top-level window containing this dialog.
     */
    public MessageDialog(Frame frame) {
    
    	// set the parent
        super(frame, true);
        
        // The static owner is overwritten by every new dialog. paint uses it as the image observer
        // for the icon height.
        owner = frame;

        // Set no layout manager.
        setLayout(null);

        // Set Visual behavior
        setVisible(false);
        // This is the content size before insets. addNotify grows it by the insets once the peer
        // exists.
        setSize(300, 96);

        // Add all the components.
        add(button1);
        add(button2);
        add(button3);
				
        // Setup the font for all buttons
        button1.setFont(font);
        button2.setFont(font);
        button3.setFont(font);
        
        // Add listeners
        
        // Add window listener. Closing the window dismisses the dialog
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                Object t = e.getSource();
                if (t == MessageDialog.this)
                   MessageDialog.dismiss(MessageDialog.this);
            }
        });

        ActionListener al = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                Object t = e.getSource();
                // All three buttons dismiss the dialog the same way; which one was pressed is not
                // recorded.
                if (t == button1)
                    MessageDialog.dismiss(MessageDialog.this);
                else if (t == button2)
                    MessageDialog.dismiss(MessageDialog.this);
                else if (t == button3)
                    MessageDialog.dismiss(MessageDialog.this);
            }
        };
        button1.addActionListener(al);
        button2.addActionListener(al);
        button3.addActionListener(al);
    }

    /**
     * Register all components.
     */
    public final void addNotify() {
        // The size is read before the peer exists so that the insets can be added afterwards.
        // laidOut keeps the growth and component shift to a single pass.
        Dimension size = this.getSize();
        super.addNotify();
        if (laidOut) return;
        setSize(getInsets().left + getInsets().right + size.width,
                getInsets().top + getInsets().bottom + size.height);
        Component[] comps = getComponents();
        for (int i=0; i<comps.length; i++) {
            Point p = comps[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            comps[i].setLocation(p);
        }
        laidOut = true;
    }

    /**
     * Repaint the dialog.
     * @param g The graphics context to draw into.
     */
    public final void paint(Graphics g) {
        if (image!=null) {
            Insets ins = getInsets();
            // The height may be -1 while the image is still loading. The icon is then drawn at the
            // fixed offset below.
            int h = image.getHeight(owner);
            // Each label is given 23 pixels, so labels must be set whenever an image is. Two
            // labels give 46, and a 60-pixel icon is drawn at top+12-7.
            int l = labels.length * 23;
            if (h > l) {
                g.drawImage(image, ins.left+12, ins.top+12 + (l - h) / 2, this);
            }
            else {
                g.drawImage(image, ins.left+12, ins.top+18, this);
            }
        }
    }

    /**
     * Show or hide the dialog. When the dialog
     * is shown the position is set to the middle of the parent window when
     * possible but not at negative coordinates.
     *
     * @param doShow True if the dialog is now visible.
     */
    public final void setVisible(boolean doShow){
        if (doShow) {
            Rectangle r = getParent().getBounds();
            Rectangle r1 = getBounds();
            int x = r.x + (r.width - r1.width) / 2;
            int y = r.y + (r.height - r1.height) / 2;
            // The centred position is clamped so the dialog never starts at negative coordinates.
            if (x<0) x = 0;
            if (y<0) y = 0;
            setLocation(x, y);
        }
        super.setVisible(doShow);
    }
    
    /**
     * Close the dialog and release all memory. 
     */
    private void closeDialog(){
    	try { 
    		dispose();
		} catch (Exception e) {
			/* ignored */
		}
    }
    
    /**
     * Dismiss the dialog without reference to the current button.
     * 
     * @param d The dialog to be dismissed.
     */
    final public static void dismiss(MessageDialog d) {
        // Dismissing only disposes the dialog. No result is kept.
        d.closeDialog();
    }
}
