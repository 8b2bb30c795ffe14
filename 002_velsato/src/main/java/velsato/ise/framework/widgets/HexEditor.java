/*
 * Wraps the HexEditor from velsato.framework.widgets.inputfields in a Composite whose FillLayout
 * makes the inner editor fill it. Every public method forwards directly to that inner editor, so
 * all state and behavior live there.
 */
package velsato.ise.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class HexEditor extends Composite {
	
	/**
	 * These values are passed through setMode and returned by getMode unchanged, so their meaning
	 * rests with the inner editor.
	 */
	public static final int MODE_OVERWRITE = 0;
	public static final int MODE_INSERT = 1;
	
	private velsato.framework.widgets.inputfields.HexEditor hexEditor;
	
	public HexEditor(Composite parent, int style) {
		super(parent, SWT.NONE);
		this.setLayout(new FillLayout());
		
		// The inner editor is parented to this composite and receives the caller's style, while
		// the wrapper itself always uses SWT.NONE.
		hexEditor = new velsato.framework.widgets.inputfields.HexEditor(this, style);
	}
	
	public void append(byte[] bytes) {
		hexEditor.append(bytes);
	}
	
	public void append(String s) {
		hexEditor.append(s);
	}
	
	/**
	 * Listeners are registered on the inner editor, not on this composite.
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		hexEditor.addSelectionListener(selectionListener);
	}
	
	public void addVerifyListener(VerifyListener verifyListener) {
		hexEditor.addVerifyListener(verifyListener);
	}
	
	public byte[] getBytes() {
		return hexEditor.getBytes();
	}
	
	public int getEditIndex() {
		return hexEditor.getEditIndex();
	}
	
	public int getMode() {
		return hexEditor.getMode();
	}
	
	public String getText() {
		return hexEditor.getText();
	}
	
	public boolean isEditable() {
		return hexEditor.isEditable();
	}
	
	public void setBytes(byte[] buffer) {
		hexEditor.setBytes(buffer);
	}
	
	public void setEditable(boolean editable) {
		hexEditor.setEditable(editable);
	}
	
	public void setEditIndex(int index) {
		hexEditor.setEditIndex(index);
	}
	
	public void setGridVisible(boolean show) {
		hexEditor.setGridVisible(show);
	}
	
	public void setMode(int mode) {
		hexEditor.setMode(mode);
	}
	
	public void setText(String text) {
		hexEditor.setText(text);
	}
	
	public void setTopIndex(int index) {
		hexEditor.setTopIndex(index);
	}
}
