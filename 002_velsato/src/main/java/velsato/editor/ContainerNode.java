/*
 * Keeps a list of ConfigSettings children under a property holder, passes attribute changes,
 * refreshes and entity attachment on to them, and reports insertions upward. Each child added
 * through insertChild gets this node as its model. When the holder has an editor and the child has
 * no entity, the child also gets its own clone of that editor. notifyListeners announces changes
 * by climbing the model chain to the first EventHandler. Every public operation returns early, or
 * returns null or false, once the inherited disposed flag is set. Children are matched by getName
 * in getProperty, by getTitle in findChild, and through the separate names set in contains.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import velsato.ide.ConfigSettings;
import velsato.ide.LayoutComponent;

/**
 * Holds child ConfigSettings nodes in insertion order plus a separate set of names. Setting an attribute
 * here clears the same binding on every child.
 */
public class ContainerNode extends PropertyHolder implements NodeGroup {

	public List children = new ArrayList();
	public HashSet names = new HashSet();

	// ---------------------------------------------------------------------------------------------
	public ContainerNode(LayoutComponent container) {
		super(container);
	}

	public ContainerNode() {
		super();
	}

	/**
	 * Copies deeply: the names set is cloned, and each child is cloned and given the copy as its
	 * model, so copied children report the copy rather than the original.
	 */
	private ContainerNode(ContainerNode original) {
		super(original);
		names = (HashSet) original.names.clone();
		for (Iterator it = original.children.iterator(); it.hasNext();) {
			ConfigSettings node = (ConfigSettings) ((ConfigSettings) it.next()).clone();
			children.add(node);
			node.setModel(this);
		}
	}

	public final void setAttributeObject(ParameterDescriptor property,
	    Object value) {
		if (disposed) {
			return;
		}
		super.setAttributeObject(property, value);
		// A null list is replaced by an empty one, so the loop below simply does nothing.
		if (children == null) {
			children = new ArrayList();
		}
		for (Iterator iter2 = children.iterator(); iter2.hasNext();) {
			ConfigSettings c = (ConfigSettings) iter2.next();
			List p = c.getNet().properties;
			// Only the first matching descriptor in a child's net is cleared; the break ends the
			// scan of that child there.
			for (Iterator iterator = p.iterator(); iterator.hasNext();) {
				ParameterDescriptor p2 = (ParameterDescriptor) iterator.next();
				if (p2.equals(property)) {
					c.setAttributeObject(p2, null);
					break;
				}
			}
		}
	}

	public final void setAttributeValues(ParameterDescriptor property,
	    String[] values) {
		if (disposed) {
			return;
		}
		super.setAttributeValues(property, values);
		if (children == null) {
			children = new ArrayList();
		}
		for (Iterator iter2 = children.iterator(); iter2.hasNext();) {
			ConfigSettings c = (ConfigSettings) iter2.next();
			List p = c.getNet().properties;
			for (Iterator iterator = p.iterator(); iterator.hasNext();) {
				ParameterDescriptor p2 = (ParameterDescriptor) iterator.next();
				if (p2.equals(property)) {
					c.setAttributeValues(p2, null);
					break;
				}
			}
		}
	}

	public final void setAttribute(ParameterDescriptor property, String value) {
		if (disposed) {
			return;
		}
		super.setAttribute(property, value);
		if (children == null) {
			children = new ArrayList();
		}
		for (Iterator iter2 = children.iterator(); iter2.hasNext();) {
			ConfigSettings c = (ConfigSettings) iter2.next();
			for (Iterator iterator = c.getNet().properties.iterator(); iterator.hasNext();) {
				ParameterDescriptor p2 = (ParameterDescriptor) iterator.next();
				if (p2.equals(property)) {
					c.setAttribute(p2, null);
					break;
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	public final String getProperty(String name) {
		// Returns name unchanged when no child has that name; otherwise it finds a free name of
		// the form main_N. Example: with children "a" and "a_2", "a" gives main "a" and a start of
		// 1, so "a_2" is tried, found taken, and "a_3" is returned. An input of "a_2" starts at 2
		// and also gives "a_3".
		boolean nameExists = false;
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			ConfigSettings c = (ConfigSettings) iter.next();
			if (c.getName().equals(name)) {
				nameExists = true;
				break;
			}
		}
		if (!nameExists) {
			return name;
		}
		// Name vergeben -> eindeutigen Namen suchen
		int number = 1;
		String main = name;
		if (name.matches(".+_\\d+")) {
			int number_ = name.lastIndexOf("_");
			// Digits too long for an int leave number at 1, so counting restarts at main_2.
			try {
				number = Integer.parseInt(name.substring(number_ + 1));
			} catch (NumberFormatException dontCare) {
				;
			}
			main = main.substring(0, number_);
		}
		// Each candidate rescans the whole list, so the loop stops at the first N past the start
		// that no child uses.
		find: while (true) {
			name = main + "_" + ++number;
			iter = children.iterator();
			while (iter.hasNext()) {
				ConfigSettings c = (ConfigSettings) iter.next();
				if (c.getName().equals(name)) {
					continue find;
				}
			}
			break find;
		}
		return name;
	}

	// ---------------------------------------------------------------------------------------------
	public Object clone() {
		// A disposed node yields null instead of a copy.
		return disposed ? null : new ContainerNode(this);
	}

	public void reset() {
		if (disposed) {
			return;
		}
		// Each child is reset before the list is cleared and before the holder's own reset runs.
		removeAllChildren();
		super.reset();
	}

	// -------------------------------------------------------------------------
	public final void refresh() {
		if (disposed) {
			return;
		}
		super.refresh();
		if (children == null) {
			return;
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			((ConfigSettings) it.next()).refresh();
		}
	}

	/**
	 * After the holder attaches the entity, each child without one gets a separate clone of the
	 * holder's editor rather than a shared instance.
	 */
	public final void attach(Copyable entity) {
		if (disposed) {
			return;
		}
		super.attach(entity);
		if (children == null) {
			return;
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			ConfigSettings child = (ConfigSettings) it.next();
			if (child.getEntity() == null) {
				child.attach((Copyable) editor.clone());
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	public final List getChildNodes() {
		return children;
	}

	// ---------------------------------------------------------------------------------------------
	public final ConfigSettings findChild(String name) {
		if (disposed) {
			return null;
		}
		if (name == null) {
			return null;
		}
		if (baseName.equals(name)) {
			return this;
		}
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			ConfigSettings c = (ConfigSettings) iter.next();
			if (c.getTitle().equals(name)) {
				return c;
			}
			if ((c instanceof NodeGroup)) {
				ConfigSettings m = ((NodeGroup) c).findChild(name);
				if (m != null) {
					return m;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	public final void add(ConfigSettings child) {
		insertChild(child, -1);
	}

	// ---------------------------------------------------------------------------------------------
	public void insertChild(ConfigSettings child, int position) {
		if (disposed) {
			return;
		}
		// A child already in the list (by equals) is ignored, so it gets no second setModel,
		// attach or notification.
		if (children.contains(child)) {
			return;
		}
		// Example: with 3 children, position 3 appends at the end, -1 or 7 also append, and 0
		// inserts at the front.
		if ((position < 0) || (position > children.size())) { // position not in
			// list
			children.add(child);
		} else {
			children.add(position, child);
		}
		child.setModel(this);
		if ((editor != null) && (child.getEntity() == null)) {
			child.attach((Copyable) editor.clone());
		}
		// Action code 1 reports the insertion to the nearest EventHandler.
		notifyListeners(1, child);
	}

	// ---------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------
	public final void removeAllChildren() {
		if (disposed) {
			return;
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			((ConfigSettings) it.next()).reset();
		}
		children.clear();
	}

	// ---------------------------------------------------------------------------------------------
	public boolean contains(ConfigSettings v) {
		if (disposed) {
			return false;
		}
		// Checks membership by title against the names set, not against the children list.
		return v != null ? names.contains(v.getTitle()) : false;
	}

	// ---------------------------------------------------------------------------------------------
	public final void renameChild(String oldString, String replaceBy) {
		if (disposed) {
			return;
		}
		// Only a name already in the set is swapped; an unknown oldString leaves the set
		// unchanged.
		if (names.contains(oldString)) {
			names.remove(oldString);
			names.add(replaceBy);
		}
		// Anpassen von Termlet
		LayoutItem link = getContainer();
		NodeGroup targetGroup;
		// Without a container link, or without a link target, only the names set changes.
		if ((link == null) || ((targetGroup = link.getTarget()) == null)) {
			return;
		}
		if (targetGroup.getTitle().equals(oldString)) {
			link.setTargetName(replaceBy);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////

	// ---------------------------------------------------------------------------------------------
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public final void notifyListeners(int action, Object changedObject) {
		if (disposed) {
			return;
		}
		// The climb starts at this node itself, so a node that is itself an EventHandler handles
		// its own events. The handler always receives this node as the source. If no EventHandler
		// is found in the chain, the event is dropped.
		NodeGroup currentNode = this;
		while (currentNode != null) {
			if (currentNode instanceof EventHandler) {
				((EventHandler) currentNode).handle(this, changedObject, action);
				return;
			}
			currentNode = currentNode.getModel();
		}
	}

}
