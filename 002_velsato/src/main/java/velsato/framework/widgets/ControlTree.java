/*
 * Places SWT controls over the cells of a Tree it owns. A per-column table maps each item to its
 * control. On every PaintItem event each registered control is moved over its cell. MeasureItem
 * forces every row to the configured cell height, which is also used as the control height.
 */
package velsato.framework.widgets;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/*
 *	Tree that places controls over its cells; the controls are repositioned whenever items are painted.
 */
public class ControlTree {

	
	private Tree m_tree;
	/**
	 * Keyed by TreeColumn; each value is a Hashtable from TreeItem to the Control shown in that
	 * cell.
	 */
	private Hashtable m_columns = new Hashtable();
	private int m_height = 15;
	
	public ControlTree(Composite parent, int tc) {
		m_tree = new Tree(parent, tc);
		
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.MeasureItem: {
						e.height = m_height;
						break;
					}
					case SWT.PaintItem: {
						// Holds the x offset of the current column as the sum of the widths of the
						// columns before it: with widths 80 and 120 the second column starts at x
						// 80.
						int w = 0;
						TreeColumn[] columns = m_tree.getColumns();
						// Only the root items are listed here; setItemPosition recurses into their
						// children.
						TreeItem[] items = m_tree.getItems();
						Display display = m_tree.getDisplay();
						if (display != null) {
							for (int i = 0; i < columns.length; i++) {
								if (i > -1)
									for (int j = 0; j < items.length; j++) {
										TreeItem item = items[j];
										setItemPosition(w, columns[i], item);
									}
								w += columns[i].getWidth();
							}
						}
						break;
					}
				}
			}
		};
		m_tree.addListener(SWT.MeasureItem, listener);
		m_tree.addListener(SWT.PaintItem, listener);
	}
	
	public Tree getTree() {
		return m_tree;
	}
	
	private void setItemPosition(int w, TreeColumn column, TreeItem item) {
		Hashtable table = (Hashtable) m_columns.get(column);
		if (table != null) {
			Control control = (Control) table.get(item);
			if (control != null && !control.isDisposed()){
				// The item's own y is kept, while x, width and height come from the column offset,
				// the column width and the cell height.
				Rectangle rect = item.getBounds();
				
				rect.x = w;
				rect.width = column.getWidth();
				rect.height = m_height;
				control.setBounds(rect);
			}
		}
		// Child items get the same column offset as their parent, so tree indentation does not
		// shift their controls.
		TreeItem[] items = item.getItems();
		for (int i = 0; i < items.length; i++) {
			setItemPosition(w, column, items[i]);
		}
	}
	
	/**
	 * Replacing a cell's control disposes the previous one unless it was already disposed.
	 */
	public void setComposite(TreeColumn column, TreeItem item, Control control) {
		Hashtable table = (Hashtable) m_columns.get(column);
		if (table == null) {
			table = new Hashtable();
			m_columns.put(column, table);
		}
		Control old = (Control) table.get(item);
		if (old != null && !old.isDisposed()) {
			old.dispose();
		}
		table.put(item, control);
	}
	
	/**
	 * The new height is applied only when the tree next sends MeasureItem and PaintItem events.
	 */
	public void setCellHeight(int height) {
		m_height = height;
	}
}
