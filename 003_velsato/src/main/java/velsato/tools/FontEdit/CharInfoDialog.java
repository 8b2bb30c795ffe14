/*
 * Builds and shows a modal AWT dialog that lists a glyph's character, its Unicode code in hex and
 * decimal, its UTF-8 bytes packed into one int and, for an enabled glyph, its width and height.
 * Components get absolute bounds relative to the client area. When the window gets its native
 * resources, addNotify grows the window by the frame insets and shifts every child by the left and
 * top inset, once. The constructor ends by calling the overridden setVisible, which centres the
 * dialog over its parent. Both the close box and the OK button call close, which disposes the
 * dialog.
 */
package velsato.tools.FontEdit;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog that shows information about a glyph.
 */
public final class CharInfoDialog extends Dialog
{
	/**
	 * Indicates that insets have been applied and component 
	 * positions have been translated.
	 */
	public boolean insetsApplied = false;
	
    public Button okButton = new Button(FontEditResources.get("ok"));		
    public Label letterLabel = new Label(FontEditResources.get("menu.new.letter"));
    public Label unicodeLabel = new Label(FontEditResources.get("menu.new.unicode"));
    public Label utf8Label = new Label(FontEditResources.get("menu.new.utf8"));
    public Label widthLabel = new Label(FontEditResources.get("dialog.info.width"));
    public Label heightLabel = new Label(FontEditResources.get("dialog.info.height"));
    public Label letterValueLabel = new Label();
    public Label unicodeValueLabel = new Label();
    public Label utf8ValueLabel = new Label();
    public Label widthValueLabel = new Label();
    public Label heightValueLabel = new Label();

    /** Plain font, matching the font of most labels. */
	public Font plainFont = new Font((String) null, 0, 12);
	/** Bold font, matching the font of special labels. */
	public Font boldFont = new Font((String) null, 1, 12);
		
	/**
	 * Creates a char info view for the specified parent frame and glyph.
	 * Closing the window closes the dialog. The dialog is made visible
	 * directly after construction.
	 */
	public CharInfoDialog(Frame parent, final Glyph glyph)
	{
		super(parent, true);

		setTitle(FontEditResources.get("menu.letter.info"));
		
		setLayout(null);
		setFont(plainFont);
		// With no layout manager, each row is 24 pixels tall from y=12; names sit at x=12 and are
		// 80 wide, and values sit at x=92 and are 120 wide.
		int height = 200;
		setSize(240, height);
		int y = 12;
		
		add(letterLabel);
		letterLabel.setBounds(12, y, 80, 24);
		letterLabel.setFont(boldFont);
		add(letterValueLabel);
		letterValueLabel.setBounds(12 + 80, y, 120, 24);
		// The char cast keeps only the low 16 bits of charCode, so one UTF-16 unit is shown.
		letterValueLabel.setText(((char) glyph.charCode) + "");
		
		y += 24;
		add(unicodeLabel);
		unicodeLabel.setBounds(12, y, 80, 24);
		unicodeLabel.setFont(boldFont);
		add(unicodeValueLabel);
		unicodeValueLabel.setBounds(12 + 80, y, 120, 24);
		int code = glyph.charCode;
		// Only the hex digits and the decimal part are upper-cased, not the backslash-u prefix;
		// code 0x41 shows as that prefix followed by 0041   (65).
		unicodeValueLabel.setText("\\u" + (padHexTo4(code) + "   (" + code + ")").toUpperCase());
		
		y += 24;
		add(utf8Label);
		utf8Label.setBounds(12, y, 80, 24);
		utf8Label.setFont(boldFont);
		add(utf8ValueLabel);
		utf8ValueLabel.setBounds(12 + 80, y, 120, 24);
		// For example, é (0xE9) packs to 0xC3A9 and shows as C3A9   (50089); the euro sign 0x20AC
		// gives E282AC.
		int utf8_code = toUtf8Code(code);
		// A four-byte code sets the int's sign bit, so the decimal part is widened with an
		// unsigned mask; toHexString already prints the value unsigned.
		utf8ValueLabel.setText((Integer.toHexString(utf8_code) + "   (" + (utf8_code & 0xFFFFFFFFL) + ")").toUpperCase());
		
		y += 24;
		add(widthLabel);
		widthLabel.setBounds(12, y, 80, 24);
		widthLabel.setFont(boldFont);
		add(widthValueLabel);
		// The rows are inclusive, so rows 3 to 7 give width 5; the value is shown only when the
		// glyph is enabled.
		int width = glyph.endRow - glyph.startRow + 1;
		widthValueLabel.setBounds(12 + 80, y, 120, 24);
		
		y += 24;
		add(heightLabel);
		heightLabel.setBounds(12, y, 80, 24);
		heightLabel.setFont(boldFont);
		add(heightValueLabel);
		heightValueLabel.setBounds(12 + 80, y, 120, 24);
		
		if (glyph.enabled)
		{
			widthValueLabel.setText(String.valueOf(width));
			heightValueLabel.setText(String.valueOf(glyph.size));
		}
		else
		{
			widthValueLabel.setText("---");
			heightValueLabel.setText("---");
		}
		
		// --- Ok button ---
		add(okButton);
		// The position comes from the 240x200 size set above, before the insets are known;
		// addNotify later moves the button with the other children.
		okButton.setBounds(getWidth() - 100, getHeight() - 35, 80, 30);
		
		// Add a listener for window 
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				Object object = event.getSource();
				if (object == CharInfoDialog.this)
				{
					CharInfoDialog.this.close();
				} 	
			}
		});
		
		// Add a listener for actions
		ActionListener aListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				Object object = event.getSource();
				if (object == okButton)
				{
					CharInfoDialog.this.close();
				}
			}
		};
		okButton.addActionListener(aListener);  
		
		// Show the stuff
		setVisible(true);
	}
	
    /**
     * Codes longer than four hex digits come back unpadded; 0x1F600 stays 1f600.
     */
    private static String padHexTo4(int code)
    {
        String ret = Integer.toHexString(code);
        // prepend zeroes
        while (ret.length() < 4)
        {
            ret = "0" + ret;
        }
        return ret;
    }

    @Override
    public final void addNotify()
	{
		// --- Set up size information --- 
		Dimension size = getSize();
		// The size is read before super.addNotify, so it is the client size. The insetsApplied
		// flag stops a repeated addNotify from growing the window and shifting the children a
		// second time.
		super.addNotify();
		
		if (insetsApplied)
		{
			return;
		}
		
		// Compute insets
		Insets insets = getInsets();
		
		// Adjust size to accommodate insets
		setSize(insets.left + insets.right + size.width, 
			insets.top + insets.bottom + size.height);
		
		// Adjust components to accommodate insets
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		insetsApplied = true;
	}
    
	/**
	 * Overridden for centered presentation
	 */
	@Override
	public final void setVisible(boolean flag)
	{
		// A parent at x=100 that is 640 wide puts a 240-wide dialog at x=300; the vertical
		// position is worked out the same way.
		if (flag == true)
		{
			Rectangle parentBounds = (getParent()).getBounds();
			Rectangle bounds = getBounds();
			setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
				parentBounds.y + (parentBounds.height - bounds.height) / 2);
		}
		super.setVisible(flag);
	}

	/**
	 * Disposes the dialog.
	 */
	public final void close()
	{
		// Any exception from dispose is swallowed, so both close paths return normally.
		try
		{
			// Dispose of the info dialog.
			dispose();
		}
		catch (Exception ee)
		{
			// Ignore
		}
	}
	
	/**
	 * Converts the unicode of a char to its UTF-8 code
	 */
	private static int toUtf8Code(int unicode){ 
		// Bytes are packed big-endian with the lead byte highest: one byte below 0x80, two below
		// 0x800, three below 0x10000 and four below 0x200000; any larger code yields 0.
		int utf8 = 0;
			if( unicode < 0x80 ){
				return unicode;
			}else if( unicode < 0x800 ){
				utf8  = (0xC0 | (unicode >> 6)) << 8;
				utf8 |= (0x80 | (unicode & 0x3F));
				return utf8 & 0xFFFF;
			}else if( unicode < 0x10000 ){
				utf8  = (0xE0 | (unicode >> 12)) << 16;
				utf8 |= (0x80 | ((unicode >> 6) & 0x3F)) << 8;
				utf8 |= (0x80 | (unicode & 0x3F));
				return utf8 & 0x00FFFFFF;
			}else if( unicode < 0x200000 ){
				utf8  = (0xF0 | (unicode >> 18)) << 24;
				utf8 |= (0x80 | ((unicode >> 12) & 0x3F)) << 16;
				utf8 |= (0x80 | ((unicode >> 6) & 0x3F)) << 8;
				utf8 |= 0x80 | (unicode & 0x3F);
				return utf8;
			}else{
				return 0;
			}
	}
}
