package velsato.editor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.values.ArrayValue;
import velsato.util.display.Point;
import velsato.util.display.Rectangle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.ide.ConfigSettings;
import velsato.ide.LayoutComponent;
import velsato.ide.NavigatorEntry;

/**
 * The <code>PropertyHolder</code> class holds attribute values, bounds and names of a node.
 */
public class PropertyHolder implements ConfigSettings, Cloneable {

	public NonSwingDeviceMarker source;
	public LayoutComponent definition;
	public HashMap values = new HashMap();
	public HashMap bindings = new HashMap();
	public Copyable editor;
	public NodeGroup parent;
	public boolean disposed;
	public Rectangle bounds = new Rectangle(0, 0, 0, 0);
	public Point position = new Point(0, 0);
	public String baseName;
	public String displayName;
	public Object rawValue;

	static {
		// Loads the layout bundle once when the class loads. The returned bundle is not kept.
		ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout");
	}

	/**
	 * Keys are shared and each value is cloned. Bindings, parent, editor and rawValue are not
	 * copied, so the copy starts detached.
	 */
	public PropertyHolder(PropertyHolder other) {
		this.definition = other.definition;
		for (Iterator it = other.values.keySet().iterator(); it.hasNext();) {
			ParameterDescriptor k = (ParameterDescriptor) it.next();
			AbstractPrimitiveValue value = (AbstractPrimitiveValue) other.values.get(k);
			if (value != null) {
				value = (AbstractPrimitiveValue) value.clone();
			}
			this.values.put(k, value);

		}
		// New objects, so moving the copy does not move the original.
		this.bounds = new Rectangle(other.bounds);
		this.position = new Point(other.position.x, other.position.y);

		this.baseName = other.baseName;
		this.displayName = other.displayName;
		this.source = other.source;
	}

	/**
	 * Initializes the node from its specification, applying the default values.
	 * 
	 * @param spec
	 *            The specification defining the node.
	 */
	public PropertyHolder(LayoutComponent spec) {
		definition = spec;

		Iterator it = spec.properties.iterator();
		while (it.hasNext()) {
			ParameterDescriptor spec0 = (ParameterDescriptor) it.next();

			ParameterDescriptor item = spec0;
			Object value = item.defaultValue;
			if (value != null) {
				// Only non-null defaults are applied, through the same path as edits.
				setAttributeObject(item, value);
			}
		}
		source = spec.layoutData;
	}

	public PropertyHolder() {
	}

	@Override
	public int hashCode() {
		try {
			// Hash comes from base name plus application directory. If there is no container or
			// any step fails, it falls back to the identity hash.
			String path = this.baseName + "_" + this.getContainer().getApplication().layer.getAbsolutePath();
			int hash = path.hashCode();
			return hash;
		} catch (Throwable e) {
		}
		return super.hashCode();
	}

	/**
	 * Returns the object that is managing this node.
	 * 
	 * @return The object managing this node.
	 */
	public final Copyable getEntity() {
		return editor;
	}

	/**
	 * Sets the object that is managing this node.
	 * 
	 * @param context
	 *            The managing object.
	 */
	public void attach(Copyable context) {
		this.editor = context;
	}

	@Override
	public Object clone() {
		// A disposed node yields null instead of a copy.
		if (disposed) {
			return null;
		}
		PropertyHolder copy = new PropertyHolder(this);
		return copy;
	}

	/**
	 * Sets the parent group.
	 */
	public void setModel(NodeGroup node) {
		parent = node;
	}

	public final NodeGroup getModel() {
		return parent;
	}

	/**
	 * Returns the label of the node.
	 * 
	 * @return The label of the node.
	 */
	public String getLabel() {
		if (disposed) {
			return null;
		} else {
			return definition.layoutName;
		}
	}

	public final String getTitle() {
		return this.baseName;
	}

	/**
	 * Disposes the object.
	 */
	public void reset() {
		if (disposed) {
			return;
		}
		// The editor is dropped only if a raw value is cached or the editor is no longer valid.
		// Otherwise it is kept.
		if (rawValue != null || (editor != null && !editor.isValid())) {
			if (editor != null) {
				editor = null;
			}
			rawValue = null;
		}
		parent = null;
		definition = null;
		// values becomes null, and every accessor depends on the disposed guard to avoid touching
		// it.
		values = null;
		disposed = true;
	}

	/**
	 * Clears the cached raw value.
	 */
	public void refresh() {
		if (disposed) {
			return;
		}
		if (rawValue != null || (editor != null && !editor.isModified())) {
			rawValue = null;
		}
	}

	/**
	 * Only null, "" and zero-length arrays count as empty. Empty collections do not.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return "".equals((String) value);
		}
		if (value.getClass().isArray()) {
			if (Array.getLength(value) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All empty forms match each other, so null, "" and new int[0] compare equal. Arrays otherwise
	 * compare by identity.
	 */
	public final boolean sameValue(Object objA, Object objB) {
		if (objA == objB) {
			return true;
		}
		if (PropertyHolder.isEmpty(objA)) {
			return PropertyHolder.isEmpty(objB);
		}
		if (PropertyHolder.isEmpty(objB)) {
			return false;
		}
		return objB.equals(objA);
	}

	public final Object getValueOrDefault(ParameterDescriptor k) {
		if (disposed) {
			return null;
		}
		// An inherited value wins over the data type default. A failing default yields null.
		Object oldValue = getInheritedValue(k);
		if (oldValue != null) {
			return oldValue;
		}
		try {
			oldValue = k.dataType.getDefaultValue();
		} catch (DataTypeException e) {
			return null;
		}
		return oldValue;
	}

	/**
	 * Sets the attribute with the given specification.
	 * 
	 * @param k
	 *            The specification.
	 * @param value
	 *            The object to be used.
	 */
	public void setAttributeObject(ParameterDescriptor k, Object value) {
		if (disposed) {
			return;
		}
		Object oldValue = getAttribute(k);
		boolean flag = false;
		if (value != null) {
			try {
				Object defValue = getValueOrDefault(k);
				Object attValue = getInheritedValue(k);
				// A value equal to the default or inherited one is removed, not stored, so the
				// node keeps following it. Bounds take the value in either case.
				if (sameValue(value, defValue) || sameValue(value, attValue)) {
					storeValue(k, null);
					flag = true;
				} else {
					storeValue(k, value);
					flag = true;
				}

				// store positions
				String name = k.description;
				if ("x.position".equals(name)) {
					// Position and size attributes must hold Integer, or a ClassCastException
					// escapes the catch below.
					this.position.x = (int) (Integer) value;
					this.bounds.x = this.position.x;
				} else if ("y.position".equals(name)) {
					this.position.y = (int) (Integer) value;
					this.bounds.y = this.position.y;
				} else if ("width".equals(name)) {
					this.bounds.width = (int) (Integer) value;
				} else if ("height".equals(name)) {
					this.bounds.height = (int) (Integer) value;
				}
			} catch (DataTypeException e) {
			}
		} else {
			try {
				storeValue(k, null);
				flag = true;
			} catch (DataTypeException e) {
			}
		}
		// Fires whenever a store succeeded, even if the value is unchanged. Attribute edits use
		// code 0 and renames use 2.
		if (flag || !sameValue(oldValue, value)) {
			this.refresh();
			this.fireChange(0);
		}
	}

	/**
	 * Sets the attribute with the given specification.
	 * 
	 * @param k
	 *            The specification.
	 * @param values
	 *            The textual representation of the instance.
	 */
	public void setAttributeValues(ParameterDescriptor k, String[] values) {
		if (disposed) {
			return;
		}
		ConfigurableDataType dtb = k.dataType;
		if (values != null) {
			try {
				// The data type must create an ArrayValue. A parse failure or a null array clears
				// the attribute.
				ArrayValue val = (ArrayValue) dtb.createValue();
				val.fromString(values);
				setAttributeObject(k, val.getValue());
				return;
			} catch (DataTypeException e) {
			}
		}
		setAttributeObject(k, null);
	}

	/**
	 * Sets the attribute with the given specification.
	 * 
	 * @param k
	 *            The specification.
	 * @param value
	 *            The textual representation of the instance.
	 */
	public void setAttribute(ParameterDescriptor k, String value) {
		if (disposed) {
			return;
		}
		ConfigurableDataType dtb = k.dataType;
		try {
			setAttributeObject(k, dtb.fromString(value));
		} catch (DataTypeException e) {
			// Text that cannot be parsed clears the attribute rather than keeping the old value.
			setAttributeObject(k, null);
		}
	}

	/**
	 * Returns the value of the attribute.
	 * 
	 * @param k
	 *            The specification.
	 * @return The value of the attribute.
	 */
	public final Object getAttribute(ParameterDescriptor k) {
		if (disposed) {
			return null;
		}
		// A stored value wins, then the parent's. The data type default is not consulted here.
		AbstractPrimitiveValue value = (AbstractPrimitiveValue) values.get(k);
		if (value != null) {
			return value.getValue();
		}
		return getInheritedValue(k);
	}

	public final AbstractPrimitiveValue storeValue(ParameterDescriptor k, Object obj) throws DataTypeException {
		if (obj == null) {
			values.remove(k);
			return null;
		}
		AbstractPrimitiveValue value = (AbstractPrimitiveValue) values.get(k);
		if (value == null) {
			// An existing value object is reused and mutated in place. A new one is only made when
			// none is stored.
			value = (AbstractPrimitiveValue) k.dataType.createValue();
		}
		value.setValue(obj);
		values.put(k, value);
		return value;
	}

	public final Object getInheritedValue(ParameterDescriptor spec) {
		if (parent == null) {
			return null;
		}
		List heading = parent.getNet().properties;
		// Matched by equals in the parent's list, then the parent's own descriptor instance is
		// used for the lookup.
		int index = heading.indexOf(spec);
		if (index < 0) {
			return null;
		}
		spec = (ParameterDescriptor) heading.get(index);
		return parent.getAttribute(spec);
	}

	/**
	 * Returns the attributes of the node.
	 * 
	 * @return The attributes of the node.
	 */
	public final HashMap getAttributes() {
		return values;
	}

	/**
	 * Returns the specification.
	 * 
	 * @return The specification.
	 */
	public LayoutComponent getNet() {
		return definition;
	}

	/**
	 * Notifies the nearest enclosing NodeChangeListener of a change.
	 * 
	 * @param code
	 *            The change code.
	 */
	public final void fireChange(int code) {
		if (disposed) {
			return;
		}
		NodeGroup parent = this.parent;
		// Only the nearest NodeChangeListener ancestor is told. With none, the change is dropped.
		while (parent != null) {
			if (parent instanceof NodeChangeListener) {
				NodeChangeListener activeNode = (NodeChangeListener) parent;
				activeNode.nodeChanged(this, code);
				break;
			}
			parent = parent.getModel();
		}
	}

	private boolean hasSiblingNamed(String name) {
		if (parent == null) {
			return false;
		}
		Iterator it = parent.getChildNodes().iterator();
		while (it.hasNext()) {
			AttributedNode node = (AttributedNode) it.next();
			if (node != this) {
				// Compares against the effective name, so display names and base names both count.
				if (node.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the enclosing layout item.
	 * 
	 * @return The enclosing layout item.
	 */
	public final LayoutItem getContainer() {
		// Starts at this node, so a LayoutItem returns itself.
		AttributedNode node = this;
		while (node != null) {
			if (node instanceof LayoutItem) {
				return (LayoutItem) node;
			} else {
				node = node.getModel();
			}
		}
		return null;
	}

	/**
	 * Sets the name of the node.
	 * 
	 * @param name
	 *            The name.
	 * @throws MessageException
	 *             When the sibling list already contains a node with the same name.
	 */
	public void setName(String name) throws MessageException {
		if (disposed) {
			return;
		}
		// A null name is ignored silently.
		if (name == null) {
			return;
		}
		if (!name.equals(this.displayName)) {
			// The duplicate check comes before any change, so a clash leaves the name as it was.
			if (hasSiblingNamed(name)) {
				MessageException exception = new MessageException(parent.getProperty(name));
				throw exception;
			}
			this.displayName = name;
			fireChange(2);
		}
	}

	public void setTitle(String title) {
		if (disposed) {
			return;
		}
		boolean added = this.parent != null && this.parent.contains(this);
		String oldTitle = this.baseName;
		this.baseName = title;
		// The parent is re-keyed only when the node was already a child and had a title before.
		if (oldTitle != null && added) {
			this.parent.renameChild(oldTitle, this.baseName);
		}
	}

	/**
	 * Returns the name of the node.
	 * 
	 * @return The name of the node.
	 */
	public String getName() {
		// A display name overrides the base name.
		return displayName != null ? displayName : baseName;
	}

	public final List getChildren() {
		// Returns a new flat list each time. Its order follows HashMap iteration and is
		// unspecified.
		List children = new ArrayList();
		Iterator it = bindings.values().iterator();
		while (it.hasNext()) {
			List child = (List) it.next();
			children.addAll(child);
		}
		return children;
	}

	public final void link(NavigatorEntry path, PortKey record) {
		if (record == null) {
			// A null record removes every record for that path. Otherwise duplicates are allowed.
			bindings.remove(path);
			return;
		} else {
			List list = (List) bindings.get(path);
			if (list == null) {
				list = new ArrayList();
				bindings.put(path, list);
			}
			list.add(record);
		}
	}
}
