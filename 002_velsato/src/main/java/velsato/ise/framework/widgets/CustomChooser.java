package velsato.ise.framework.widgets;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Chooser with custom data
 */
public class CustomChooser extends Composite {

	/**
	 * Every call is forwarded to this inner chooser, which holds the items and the selection.
	 */
	private velsato.framework.widgets.inputfields.CustomChooser delegate;

	public CustomChooser(Composite parent, int style) {
		// The wrapper itself gets no style. The caller's style goes to the inner chooser, which
		// FillLayout stretches over the wrapper.
		super(parent, 0);

		this.setLayout(new FillLayout());
		this.delegate = new velsato.framework.widgets.inputfields.CustomChooser(
				this, style);
	}

	/**
	 * Adds an <code>Object</code> to the <code>CustomChooser</code> at the
	 * end of the list
	 */
	public void add(Object data) {
		this.delegate.add(data);
	}

	/**
	 * Adds an <code>Object</code> to the <code>CustomChooser</code> at the
	 * specified position
	 */
	public void add(Object data, int position) {
		this.delegate.add(data, position);
	}

	/**
	 * Adds a <code>SelectionListener</code> to the <code>CustomChooser</code>
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		this.delegate.addSelectionListener(selectionListener);
	}

	public Point computeSize(int arg0, int arg1, boolean arg2) {
		// The wrapper is sized to whatever the inner chooser needs.
		return this.delegate.computeSize(arg0, arg1, arg2);
	}

	/**
	 * Returns the <code>Object</code> from the list at the given position
	 */
	public Object getItem(int position) {
		return this.delegate.getItem(position);
	}

	/**
	 * Returns the amount of items in the list
	 */
	public int getItemCount() {
		return this.delegate.getItemCount();
	}

	/**
	 * Returns the whole list of <code>Object</code>s
	 */
	public Object[] getItems() {
		return this.delegate.getItems();
	}

	/**
	 * Returns the selected <code>Object</code> from the
	 * <code>CustomChooser</code>
	 */
	public Object getSelection() {
		return this.delegate.getSelection();
	}

	/**
	 * Returns the index of the selected <code>Object</code> from the
	 * <code>CustomChooser</code>
	 */
	public int getSelectionIndex() {
		return this.delegate.getSelectionIndex();
	}

	/**
	 * Removes a <code>SelectionListener</code> from the
	 * <code>CustomChooser</code>
	 */
	public void removeSelectionListener(SelectionListener selectionListener) {
		this.delegate.removeSelectionListener(selectionListener);
	}

	public void setEnabled(boolean enabled) {
		// Both are set so that the inner chooser keeps the same enabled state as the wrapper.
		super.setEnabled(enabled);
		this.delegate.setEnabled(enabled);
	}

	/**
	 * Fills the <code>CustomChooser</code> with its elements
	 */
	public void setItems(Object[] items) {
		this.delegate.setItems(items);
	}

	/**
	 * Moves chooser to an element
	 */
	public void setSelection(Object position) {
		this.delegate.setSelection(position);
	}

	/**
	 * Moves chooser to an element using its index
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.delegate.setSelectedIndex(selectedIndex);
	}

}
