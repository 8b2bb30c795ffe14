package velsato.tools.PictureEdit;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog for picking one color through RGB or YUV scrollbars. The color values and mode flags are
 * static, so every instance shares them and they keep their values after the dialog is disposed.
 */
public final class ColorPickerDialog extends Dialog {
	
	/**
	 * Small font shared by the six value fields.
	 */
	public static final Font f = new Font("Dialog", Font.PLAIN, 10);

	/**
	 * Set once addNotify has grown the window and shifted the components, so a later addNotify
	 * does not apply the insets again.
	 */
	public boolean notified = false;
	
	/**
	 * The current color values.
	 */
	public static int red, green, blue, y, u, v;
	
	/**
	 * The mode passed in by the caller.
	 */
	public int mode;
	
	/**
	 * The Owner
	 */
	public PictureEditor owner;
	
	/**
	 * Status info: TRUE if user pressed OK or APPLY
	 */
	public static boolean confirmed = false;
	
	/**
	 * The current colormode
	 */
	public static boolean foreground = false, background = false, transparent = false;
	
	/**
	 * This this listener listens for item events and calls the
	 * appropriate methods.
	 */
	public ItemListener itemListener = new ItemListener() {
		
		// Only the background and foreground checkboxes are registered here. The transparent
		// checkbox state is read only in confirm and applyChanges.
		public final void itemStateChanged(ItemEvent e) {
			
			Object qo = e.getSource();

			if (qo == backgroundCheckbox) {
				onBackgroundToggled();
				return;
			}
			if (qo == foregroundCheckbox) {
				onForegroundToggled();
				return;
			}
		}
	};
	
	/**
	 * This this listener listens for action events and calls the
	 * appropriate methods.
	 */
	public ActionListener actionListener = new ActionListener() {
		
		// Sources are compared by identity, so each button runs exactly one handler.
		public final void actionPerformed(ActionEvent e) {
			
			Object qo = e.getSource();

			if (qo == okButton) {
				confirm();
			}
			
			if (qo == cancelButton) {
				cancel();
			}

			if (qo == applyButton) {
				applyChanges();
			}
		}
	};

	/**
	 * OK button.
	 */
	public Button okButton = new Button(Messages.getString("ok"));
	
	/**
	 * CANCEL button.
	 */
	public Button cancelButton = new Button(Messages.getString("cancel"));

	/**
	 * APPLY button.
	 */
	public Button applyButton = new Button(Messages.getString("apply"));
	
	/**
	 * RGB entry fields
	 */
	public TextField redField = new TextField(), greenField = new TextField(), blueField = new TextField();
	
	/**
	 * RGB labels
	 */
	public Label redLabel = new Label("R"), greenLabel = new Label("G"), blueLabel = new Label("B");
	
	/**
	 * YUV entry fields
	 */
	public TextField yField = new TextField(), uField = new TextField(), vField = new TextField();
	
	/**
	 * YUV labels
	 */
	public Label yLabel = new Label("Y"), uLabel = new Label("U"), vLabel = new Label("V");
	
	/**
	 * Colormode checkboxes
	 */
	public Checkbox transparentCheckbox = new Checkbox(Messages.getString("dialog.color.transparent")),
	                 foregroundCheckbox = new Checkbox(Messages.getString("dialog.color.foreground")),
		             backgroundCheckbox = new Checkbox(Messages.getString("dialog.color.background"));
	
	/**
	 * Display text "Color Preview:"
	 */
	public Label previewLabel = new Label(Messages.getString("dialog.color.preview"));

	/**
	 * RGB Scrollbars
	 */
	public Scrollbar
	    redScrollbar   = new Scrollbar(Scrollbar.VERTICAL, 0, 10, 0, 255+10),
	    greenScrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 10, 0, 255+10),
	    blueScrollbar  = new Scrollbar(Scrollbar.VERTICAL, 0, 10, 0, 255+10);
	
	/**
	 * YUV Scrollbars
	 */
	public Scrollbar
	    yScrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 10, 0, 255+10),
	    uScrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 10, 0, 255+10),
	    vScrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 10, 0, 255+10);

	/**
	 * Constructor.
	 */
	public ColorPickerDialog(PictureEditor owner, boolean modal) {
		// The parent window is the owner's frame, so owner must not be null.
		super(owner.frame, modal);
		
		setTitle(Messages.getString("dialog.select.color"));
		
		this.owner = owner;
		// With no layout manager, every bound below is given in client-area coordinates. addNotify
		// later shifts them by the window insets.
		setLayout(null);
		
		// 300x200 is the client area. addNotify adds the insets to it.
		setSize(300,200);
		setVisible(false);

		// -- components --

		// buttons
		add(okButton);
		okButton.setBounds(216, 12, 80, 24);
		add(cancelButton);
		cancelButton.setBounds(216, 48, 80, 24);
		// RGB entry fields
		redField.setEditable(false);
		add(redField);     redField.setFont(f);     redField.setBounds(10,  96, 30, 20);
		greenField.setEditable(false);
		add(greenField);   greenField.setFont(f);   greenField.setBounds(40,  96, 30, 20);
		blueField.setEditable(false);
		add(blueField);    blueField.setFont(f);    blueField.setBounds(70,  96, 30, 20);
		// RGB labels
		redLabel.setAlignment(Label.CENTER);
		add(redLabel);     redLabel.setBounds(10,   0, 30, 15);
		greenLabel.setAlignment(Label.CENTER);
		add(greenLabel);   greenLabel.setBounds(40, 0, 30, 15);
		blueLabel.setAlignment(Label.CENTER);
		add(blueLabel);    blueLabel.setBounds(70,  0, 30, 15);
		// YUV entry fields
		yField.setEditable(false);
		add(yField);       yField.setFont(f);       yField.setBounds(120,  96, 30, 20);
		vField.setEditable(false);
		add(vField);       vField.setFont(f);       vField.setBounds(180,  96, 30, 20);
		uField.setEditable(false);
		add(uField);       uField.setFont(f);       uField.setBounds(150,  96, 30, 20);
		add(vField);
		// YUV labels
		yLabel.setAlignment(Label.CENTER);
		add(yLabel);       yLabel.setBounds(120,  0, 30, 15);
		uLabel.setAlignment(Label.CENTER);
		add(uLabel);       uLabel.setBounds(150,  0, 30, 15);
		vLabel.setAlignment(Label.CENTER);
		add(vLabel);       vLabel.setBounds(180,  0, 30, 15);
		// checkboxes
		add(transparentCheckbox);
		transparentCheckbox.setBounds(48, 168, 100, 24);
		add(foregroundCheckbox);
		foregroundCheckbox.setBounds(36, 120, 100, 24);
		add(backgroundCheckbox);
		backgroundCheckbox.setBounds(36, 144, 100, 24);

		add(applyButton);
		applyButton.setBounds(216, 84, 80, 24);

		// preview
		previewLabel.setAlignment(Label.CENTER);
		add(previewLabel);
		previewLabel.setBounds(168, 120, 70, 12);

		// scrollbars
		add(redScrollbar);
		redScrollbar.setBounds(15, 20, 20, 72);
		add(greenScrollbar);
		greenScrollbar.setBounds(45, 20, 20, 72);
		add(blueScrollbar);
		blueScrollbar.setBounds(75, 20, 20, 72);
		add(yScrollbar);
		yScrollbar.setBounds(125, 20, 20, 72);
		add(uScrollbar);
		uScrollbar.setBounds(155, 20, 20, 72);
		add(vScrollbar);
		vScrollbar.setBounds(184, 20, 20, 72);

		// -- listeners --

		addWindowListener(new WindowAdapter() {
			
			public final void windowClosing(WindowEvent e) {

				Object qo = e.getSource();

				if (qo == ColorPickerDialog.this) {
					onWindowClosing();
					return;
				}
			}
		});
		
		okButton.addActionListener(actionListener);
		cancelButton.addActionListener(actionListener);
		applyButton.addActionListener(actionListener);

		backgroundCheckbox.addItemListener(itemListener);
		foregroundCheckbox.addItemListener(itemListener);
		
		// One listener serves all six scrollbars and dispatches by source.
		AdjustmentListener adjustmentListener = new AdjustmentListener() {
			
			public final void adjustmentValueChanged(AdjustmentEvent e) {

				Object qo = e.getSource();
				
				if (qo == redScrollbar) {
					onRedChanged();
					return;
				}
				if (qo == greenScrollbar) {
					onGreenChanged();
					return;
				}
				if (qo == blueScrollbar) {
					onBlueChanged();
					return;
				}
				if (qo == yScrollbar) {
					onYChanged();
					return;
				}
				if (qo == uScrollbar) {
					onUChanged();
					return;
				}
				if (qo == vScrollbar) {
					onVChanged();
					return;
				}
			}
		};

		redScrollbar.addAdjustmentListener(adjustmentListener);
		greenScrollbar.addAdjustmentListener(adjustmentListener);
		blueScrollbar.addAdjustmentListener(adjustmentListener);
		yScrollbar.addAdjustmentListener(adjustmentListener);
		uScrollbar.addAdjustmentListener(adjustmentListener);
		vScrollbar.addAdjustmentListener(adjustmentListener);
	}
	
	/**
	 * This is overwritten to move all components at
	 * top|left to avoid the title bar covering them.
	 */
	public final void addNotify() {
		// The size is read before the peer exists. Insets are only known after super.addNotify.
		Dimension d = getSize();
		super.addNotify();
		// addNotify can run again after dispose when the dialog is shown anew. Without this flag
		// the window would grow and the components would shift a second time.
		if (notified)
			return;
		Insets ii = getInsets();
		// Example: insets left 4, right 4, top 23, bottom 4 give 308x227, and every component
		// moves by (4,23).
		setSize(ii.left + ii.right + d.width, ii.top + ii.bottom + d.height);
 		Component comps[] = getComponents();
		for (int i = 0; i < comps.length; i++) {
			Point p = comps[i].getLocation();
			p.translate(ii.left, ii.top);
			comps[i].setLocation(p);
		}
		notified = true;
	}
	
	/**
	 * This is overwritten to center the dialog to the parent.
	 */
	public final void setVisible(boolean b) {
		// Centers the dialog on its parent. Example: a parent at x=100 that is 800 wide and a
		// 300-wide dialog give x = 100 + 250 = 350. If the dialog is larger than the parent, the
		// offset is negative.
		if (b) {
			Rectangle parentBounds = getParent().getBounds();
			Rectangle thisBounds = getBounds();
			setLocation(
		        parentBounds.x + (parentBounds.width - thisBounds.width) / 2,
		        parentBounds.y + (parentBounds.height - thisBounds.height) / 2
			);
		}
		super.setVisible(b);
	}

	
	// ---------- Make it work ----------

	/**
	 * Refreshes all scrollbars and entry fields.
	 */
	private void updateControls() {
		// update the scrollbars (inverted: top is 255)
		redScrollbar.setValue(255 - red);
		greenScrollbar.setValue(255 - green);
		blueScrollbar.setValue(255 - blue);
		yScrollbar.setValue(255 - y);
		uScrollbar.setValue(255 - u);
		vScrollbar.setValue(255 - v);
		// update the text fields
		redField.setText(String.valueOf(red));
		greenField.setText(String.valueOf(green));
		blueField.setText(String.valueOf(blue));
		yField.setText(String.valueOf(y));
		uField.setText(String.valueOf(u));
		vField.setText(String.valueOf(v));
		// The preview is drawn in paint from the static values.
		refreshPreview();
	}
	
	// converts yuv values to rgb values
	private void convertYuvToRgb() {
		// Fixed-point math with coefficients scaled by 256, so >>8 divides back. u and v are
		// centered on 128. u drives blue, v drives red, and both drive green.
		int Lumi = y; // 0..255
		int Ro = u-128; // -128..127
		int Go = v-128; // -128..127
		// Clamping keeps each component within 0..255, which new Color in paint requires.
		red   = Math.max(0, Math.min(255, Lumi + ((359*Go) >> 8)));                   // 0..255
		green = Math.max(0, Math.min(255, Lumi - (((88*Ro + 183*Go))>>8)));           // 0..255
		blue  = Math.max(0, Math.min(255, Lumi + ((454*Ro) >> 8)));                   // 0..255
		// Scrollbar.setValue does not fire an AdjustmentEvent, so updating the controls here does
		// not call back into the change handlers.
		updateControls();
	}
	
	// converts rgb values to yuv values
	private void convertRgbToYuv() {
		// The weights sum to 256, so a gray keeps its level. Example: white 255,255,255 gives
		// y=255, u=128, v=128. The same formula appears in setColor and must be kept in step with
		// it.
		y = ((77*red+150*green+29*blue)>>8)        & 0xff;
		u = (((-43*red-85*green+128*blue)>>8)+128) & 0xff;
		v = (((128*red-107*green-21*blue)>>8)+128) & 0xff;
		updateControls();
	}
	
	//	repaints the preview rectangle
	private void refreshPreview() {
		repaint();
	}

	public final void paint(Graphics g) {
		g.setColor(Color.black);
		// A 1-pixel black frame around the 50x50 preview fill. paint is not a component, so
		// addNotify does not shift these coordinates.
		g.drawRect(181, 159, 51, 51);
		g.setColor(new Color(red, green, blue));
		g.fillRect(182, 160, 50, 50);
	}

	/**
	 * Loads the dialog state without firing any listener. red, green and blue are expected in
	 * 0..255, because paint passes them unmasked to new Color. mode is only stored.
	 */
	public final void setColor(int red, int green, int blue, boolean foreground, boolean background, boolean transparent, int mode) {
		this.mode = mode;
		// set RGB-Fields
		ColorPickerDialog.red = red;
		ColorPickerDialog.green = green;
		ColorPickerDialog.blue = blue;
		// set mode
		ColorPickerDialog.foreground = foreground;
		ColorPickerDialog.background = background;
		ColorPickerDialog.transparent = transparent;
		foregroundCheckbox.setState(foreground);
		backgroundCheckbox.setState(background);
		// Transparent can only be chosen together with background, matching onBackgroundToggled.
		transparentCheckbox.setEnabled(background);
		transparentCheckbox.setState(transparent);
		// set RGB-Text
		redField.setText(String.valueOf(red));
		greenField.setText(String.valueOf(green));
		blueField.setText(String.valueOf(blue));
		// set YUV-Fields
		y = ((77*red+150*green+29*blue)>>8)        & 0xff;
		u = (((-43*red-85*green+128*blue)>>8)+128) & 0xff;
		v = (((128*red-107*green-21*blue)>>8)+128) & 0xff;
		// update scrollbars
		redScrollbar.setValue(255 - ColorPickerDialog.red);
		greenScrollbar.setValue(255 - ColorPickerDialog.green);
		blueScrollbar.setValue(255 - ColorPickerDialog.blue);
		yScrollbar.setValue(255 - y);
		uScrollbar.setValue(255 - u);
		vScrollbar.setValue(255 - v);
		// set YUV-Text
		yField.setText(String.valueOf(y));
		uField.setText(String.valueOf(u));
		vField.setText(String.valueOf(v));
		// update preview
		refreshPreview();
	}
	
	/**
	 * dispose releases the peer. Showing the dialog again re-creates it, and the notified flag
	 * then prevents a second inset shift.
	 */
	private void closeDialog() {
		dispose();
	}
	
	/* -------------------------------------------------- */
	/* ----------------- EVENT HANDLERS ----------------- */
	/* -------------------------------------------------- */

	
	// ---------- Close handlers ----------

	/**
	 * This is invoked by the OK button's ActionEvent.
	 * It closes the dialog, confirming all changes
	 * made to the color parameters <code>red</code>,
	 * <code>green</code>, <code>blue</code> and the 
	 * <code>foreground</code>, <code>background</code>
	 * and <code>transparent</code> settings.
	 */
	public final void confirm() {
		// The checkbox states are copied into the static fields before owner.colorSelected, so
		// they are current when the owner is called back.
		setVisible(false);
		confirmed = true;
		transparent = transparentCheckbox.getState();
		foreground = foregroundCheckbox.getState();
		background = backgroundCheckbox.getState();
		closeDialog();
		owner.colorSelected();		
	}

	/**
	 * This is invoked by the APPLY button's ActionEvent.
	 * It confirms all changes
	 * made to the color parameters <code>red</code>,
	 * <code>green</code>, <code>blue</code> and the 
	 * <code>foreground</code>, <code>background</code>
	 * and <code>transparent</code> settings, but doesn't
	 * close the dialog.
	 */
	public final void applyChanges() {
		// Same as confirm, but the dialog stays open, so the owner can be called several times per
		// session.
		confirmed = true;
		transparent = transparentCheckbox.getState();
		foreground = foregroundCheckbox.getState();
		background = backgroundCheckbox.getState();
		owner.colorSelected();		
	}

	/**
	 * This is invoked by the CANCEL button's ActionEvent.
	 * It closes the dialog, discarding all changes
	 * made to the color parameters <code>red</code>,
	 * <code>green</code>, <code>blue</code> and the 
	 * <code>foreground</code>, <code>background</code>
	 * and <code>transparent</code> settings.
	 */
	public final void cancel() {
		setVisible(false);
		// red, green and blue keep the last scrollbar values and the owner is not called. Only
		// confirmed = false marks the result as discarded.
		confirmed = false;
		closeDialog();
	}

	/**
	 * This event handler closes the dialog, discarding
	 * all changes made.
	 */
	public final void onWindowClosing() {
		// dispose hides the window, so no setVisible(false) is needed first.
		confirmed = false;
		closeDialog();		
	}

	
	// ---------- Mode switch handlers ----------

	/**
	 * This is invoked by the Background checkbox's ItemEvent.
	 * On selection, the transparent checkbox becomes
	 * activated and the Foreground is deselected; on
	 * deselection the transparent checkbox is disabled.
	 */
	public final void onBackgroundToggled() {
		try {
			if (backgroundCheckbox.getState()) {
				// Checkbox.setState does not fire an ItemEvent, so onForegroundToggled is not
				// re-entered. The checkboxes are not in a CheckboxGroup, so both may be unchecked.
				foregroundCheckbox.setState(false);
			}
			transparentCheckbox.setEnabled(backgroundCheckbox.getState());
		} catch (Exception e) {}
	}

	/**
	 * This is invoked by the Foreground checkbox's ItemEvent.
	 * On selection, the Background checkbox is deselected.
	 * The transparent checkbox is always disabled.
	 */
	public final void onForegroundToggled() {
		try {
			if (foregroundCheckbox.getState()) {
				backgroundCheckbox.setState(false);
			}
			// When foreground is unchecked, background was already off, because checking
			// foreground cleared it. Transparent therefore stays disabled either way.
			transparentCheckbox.setEnabled(false);
		} catch (Exception e) {}
	}


	// ---------- RGB scrollbars ----------

	/**
	 * This is invoked by the red scrollbar's AdjustmentEvent.
	 * It updates the red parameter, recomputes the yuv values
	 * and refreshes all fields and the preview box.
	 */
	public final void onRedChanged() {
		// The maximum of 265 minus the visible amount of 10 limits the value to 0..255.
		// Subtracting from 255 restores the component, so the top of the bar is 255.
		red = 255 - redScrollbar.getValue();
		convertRgbToYuv();
	}
	
	/**
	 * This is invoked by the green scrollbar's AdjustmentEvent.
	 * It updates the green parameter, recomputes the yuv values
	 * and refreshes all fields and the preview box.
	 */
	public final void onGreenChanged() {
		green = 255 - greenScrollbar.getValue();
		convertRgbToYuv();
	}
	
	/**
	 * This is invoked by the blue scrollbar's AdjustmentEvent.
	 * It updates the blue parameter, recomputes the yuv values
	 * and refreshes all fields and the preview box.
	 */
	public final void onBlueChanged() {
		blue = 255 - blueScrollbar.getValue();
		convertRgbToYuv();
	}


	// ---------- YUV scrollbars ----------

	/**
	 * This is invoked by the y scrollbar's AdjustmentEvent.
	 * It updates the y parameter, recomputes the rgb values
	 * and refreshes all fields and the preview box.
	 */
	public final void onYChanged() {
		// A YUV change recomputes only RGB; the other two YUV values stay. An RGB change
		// recomputes all three YUV values.
		y = 255 - yScrollbar.getValue();
		convertYuvToRgb();
	}
	
	/**
	 * This is invoked by the u scrollbar's AdjustmentEvent.
	 * It updates the u parameter, recomputes the rgb values
	 * and refreshes all fields and the preview box.
	 */
	public final void onUChanged() {
		u = 255 - uScrollbar.getValue();
		convertYuvToRgb();
	}
	
	/**
	 * This is invoked by the v scrollbar's AdjustmentEvent.
	 * It updates the v parameter, recomputes the rgb values
	 * and refreshes all fields and the preview box.
	 */
	public final void onVChanged() {
		v = 255 - vScrollbar.getValue();
		convertYuvToRgb();
	}
}
