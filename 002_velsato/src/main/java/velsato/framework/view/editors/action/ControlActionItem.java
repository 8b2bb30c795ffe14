package velsato.framework.view.editors.action;

import velsato.framework.view.action.ActionItem;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Editor action item shown by a control that the item creates itself in the editor's tool bar
 * (see ExtendedEditorItemFactory). A null control leaves the place empty.
 */
public abstract class ControlActionItem extends ActionItem implements IExtendedEditorActionItem {

	public ControlActionItem(String caption) {
		super(caption);
	}

	public abstract Control createControl(Composite parent);
}
