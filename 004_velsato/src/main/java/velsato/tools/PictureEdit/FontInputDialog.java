/*
 * Modal AWT dialog over the editor's frame that collects multi-line text. The OK button, the
 * Cancel button and the window close box all end in dismiss, which records in confirmed whether
 * input was accepted and then hides the window. showAndGetText(true) shows the dialog, waits in
 * the modal setVisible until dismiss runs, then returns the text only if confirmed. The addNotify
 * and setVisible overrides grow the window by its insets once and center it over the parent.
 */
package velsato.tools.PictureEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class FontInputDialog extends Dialog {
	private TextArea textArea = new TextArea();
	private Button okButton = new Button(PictureEditMessages.getString("ok"));
	private Button cancelButton = new Button(PictureEditMessages.getString("cancel"));

	/** Flag for first call of addNotify(). */
	private boolean insetsApplied = false;
	
	/**
	 * Read by showAndGetText after the modal wait; it stays false when the window is closed
	 * without OK.
	 */
	private boolean confirmed = false;
	
	public FontInputDialog(PictureEditor parent) {
		super(parent.frame, true);
		setTitle(PictureEditMessages.getString("dialog.font.input.title"));
		setSize(300, 200);
		setResizable(false);
		setLayout(new BorderLayout());
		
		Container buttonPanel = new Container();
		add(textArea, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		addWindowListener(new WindowAdapter() {
			public final void windowClosing(WindowEvent event) {
				Object src = event.getSource();
				if (src == FontInputDialog.this)
					dismiss(false);
			}
		});
		
		ActionListener al = new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				Object src = event.getSource();
				if (src == getOkButton(FontInputDialog.this))
					dismiss(true);
				else if (src == getCancelButton(FontInputDialog.this))
					dismiss(false);
			}
		};
		okButton.addActionListener(al);
		cancelButton.addActionListener(al);
		
		// This calls the override below, where false skips centering.
		setVisible(false);
	}
	
	/**
	 * Internal Dialog.addNotify
	 */
	public final void addNotify()
	{
		// The size is read before super.addNotify, because insets are only known once the peer
		// exists; 300x200 with insets 4,4,23,4 becomes 308x227.
		Dimension d = this.getSize();
		super.addNotify();
		// Later calls, such as after dispose, must not grow the window again.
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
	public final void setVisible(boolean flag) {
		if (flag) {
			// Centers on the parent: parent x=100, width 800 and dialog width 308 give
			// x=100+(800-308)/2=346.
			Rectangle pbounds = this.getParent().getBounds();
			Rectangle dbounds = this.getBounds();
			this.setLocation(pbounds.x+(pbounds.width-dbounds.width)/2, pbounds.y+(pbounds.height-dbounds.height)/2);
		}
		super.setVisible(flag);
	}
	
	public final String showAndGetText(boolean state) {
		if (state) {
			setVisible(true);
			// A modal dialog blocks in setVisible(true), so confirmed has already been set by
			// dismiss here.
			return confirmed ? textArea.getText() : null;
		}
		else {
			// With state false, the current text is returned without showing the dialog.
			return textArea.getText();
		}
	}

	public final void dismiss(boolean result) {
		confirmed = result;
		dispose();
		setVisible(false);
	}
	
	public static Button getOkButton(FontInputDialog dialog)
	{
		return dialog.okButton;
	}

	public static Button getCancelButton(FontInputDialog dialog)
	{
		return dialog.cancelButton;
	}
}
