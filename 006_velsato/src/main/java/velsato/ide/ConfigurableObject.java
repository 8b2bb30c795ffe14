package velsato.ide;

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

/**
 * Holds per-member values for a layout component. A member with no local entry falls back to the
 * parent's value, and getValueOrDefault then falls back to the type default.
 */
public class ConfigurableObject implements ConfigSettings,Cloneable {

	static {
		// load the resource bundle
		ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout");
	}

	/**
	 * Layout component which represents this object
	 */
	public LayoutComponent definition;

	/**
	 * Map from a MemberInfo object to a value
	 */
	public HashMap values = new HashMap();

	/**
	 * Project keys
	 */
	public HashMap childrenByType = new HashMap();

	/**
	 * The parent profile source
	 */
	public ChildContainer parent;

	/**
	 * The bounds of the object
	 */
	public Rectangle bounds = new Rectangle(0,0,0,0);

	/**
	 * x- and y-positions of the object
	 */
	public Point position = new Point(0,0);

	/**
	 * Value of this object
	 */
	public Object cachedValue;

	/**
	 * Base name
	 */
	public String baseName;

	/**
	 * Name
	 */
	public String name;

	/**
	 * The config file
	 */
	public Duplicable source;

	/**
	 * The data of this object
	 */
	public Marker info;

	/**
	 * The disposed flag
	 */
	public boolean disposed;

	/**
	 * Copy constructor
	 *
	 * @param base The object to be cloned
	 */
	public ConfigurableObject(ConfigurableObject base) {
		// Definition and info are shared with the base. Values are cloned entry by entry so the
		// copies never share value objects. Parent, source, cachedValue and children are not
		// copied, so the copy starts unattached.
		definition=base.definition;

		Iterator iterator;
		MemberInfo memberInfo;
		AbstractPrimitiveValue oldValue;
		Object item;

		// readin settings
		for (iterator = base.values.keySet().iterator(); iterator.hasNext(); ) {
			memberInfo = (MemberInfo)iterator.next();
			// A null entry is copied as a null entry, so the key set stays the same.
			if ((item = base.values.get(memberInfo)) != null) {
				oldValue = (AbstractPrimitiveValue)item;
				oldValue = (AbstractPrimitiveValue)oldValue.clone();
			} else {
				oldValue = null;
			}
			values.put(memberInfo,oldValue);
		}

		bounds = new Rectangle(base.bounds);
		position = new Point(base.position.x,base.position.y);
		baseName=base.baseName;
		name=base.name;
		info = base.info;
	}

	/**
	 * Creates a configurable object
	 *
	 * @param owner The class object
	 */
	public ConfigurableObject(LayoutComponent owner) {
		definition=owner;

		Iterator iterator;
		MemberInfo _params;

		// Only members with a non-null default are set. setValue drops a default equal to the type
		// default, so no entry is stored for it.
		for (iterator=owner.properties.iterator(); iterator.hasNext();) {
			if ((_params=(MemberInfo)iterator.next()).defaultValue!=null) {
				setValue(_params, _params.defaultValue);
			}
		}

		info = owner.layoutData;
	}

	/**
	 * Creates a configurable object
	 */
	public ConfigurableObject() {
		super();
	}

	/**
	 * Computes the hash code for this object
	 *
	 * @return The hash code
	 */
	public int hashCode() {
		try {
			// The hash changes when baseName or the root changes. Any failure, such as having no
			// root, falls back to the identity hash.
			return (baseName+"_"+getRootNode().getApplication().directory.getAbsolutePath()).hashCode();
		} catch (Throwable e) {
			return super.hashCode();
		}
	}

	/**
	 * Return the config file
	 */
	public final Duplicable getConfig() {
		return source;
	}

	/**
	 * Set the config file
	 */
	public void setConfig(Duplicable value) {
		source=value;
	}

	/**
	 * Clones the object
	 *
	 * @return The cloned object
	 */
	public Object clone() {
		// A disposed object cannot be copied and yields null.
		if (disposed) {
			return null;
		}
		return new ConfigurableObject(this);
	}

	/**
	 * Sets the parent profile source
	 *
	 * @param value The associated profile source
	 */
	public void setProfile(ChildContainer value) {
		parent=value;
	}

	/**
	 * Return the parent profile source
	 */
	public final ChildContainer getProfile() {
		return parent;
	}

	/**
	 * Returns the title of this object
	 *
	 * @return The title of this object
	 */
	public String getTitle() {
		if (disposed) {
			return null;
		}
		return definition.layoutName;
	}

	/**
	 * Return the description
	 */
	public final String getDescription() {
		return baseName;
	}

	/**
	 * Releases the references of this object and marks it disposed
	 */
	public void load() {
		// After this call, getters return null and setters do nothing.
		if (disposed) {
			return;
		}
		// A valid source is kept when there is no cached value. Otherwise source and cached value
		// are both dropped.
		if (cachedValue!=null || ((source!=null) && !source.isValid())) {
			if (source!=null) {
				source=null;
			}
			cachedValue=null;
		}
		parent=null;

		definition=null;
		values=null;

		disposed=true;
	}

	/**
	 * Clears the cached value
	 */
	public void save() {
		if (disposed) {
			return;
		}
		// Only the cached value is dropped. Nothing is written anywhere.
		if ((cachedValue!=null) || ((source!=null) && !source.isReadOnly())) {
			cachedValue=null;
		}
	}

	/**
	 * Check for an empty object
	 */
	public static boolean isEmptyValue(Object value) {
		// Null, "" and zero-length arrays count as empty. Everything else, including 0, does not.
		if (value == null) {
			return true;
		} else if (value instanceof String) {
			return ("".equals((String)value));
		} else if (value.getClass().isArray()) {
			if (Array.getLength(value)==0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Compares the old value with the new value.
	 *
	 * @param oldValue The old value
	 * @param newValue The new value
	 *
	 * @return <code>true</code> if the old value equals the new value
	 */
	public final boolean isSameValue(Object oldValue,Object newValue) {
		// All empty forms compare equal, so isSameValue(null, "") is true.
		if (oldValue == newValue) {
			return true;
		} else if (isEmptyValue(oldValue)) {
			return isEmptyValue(newValue);
		} else if (isEmptyValue(newValue)) {
			return false;
		}
		return newValue.equals(oldValue);
	}

	/**
	 * Returns the inherited value or else the default value of the type
	 */
	public final Object getValueOrDefault(MemberInfo memberInfo) {
		if (disposed) {
			return null;
		}
		Object value;

		// The parent's value comes first and then the type default. The local entry is never
		// consulted here.
		if ((value = getInheritedValue(memberInfo)) != null) {
			return value;
		}

		try {
			return memberInfo.typeInfo.getDefaultValue();
		} catch (DataTypeException e) {
			return null;
		}
	}

	/**
	 * Sets the value of this node.
	 *
	 * @param memberInfo The MemberInfo object of this node
	 * @param value The value for this object
	 */
	public void setValue(MemberInfo memberInfo,Object value) {
		if (disposed) {
			return;
		}
		Object oldValue=getValue(memberInfo);
		Object curValue;
		Object parentValue;
		boolean recordStored=false;

		if (value != null) {

			try {

				// A value equal to the effective default or the inherited value removes the local
				// entry instead of storing it. Example: with the parent's width at 10, setting 10
				// clears the override.
				if (!isSameValue(value,(curValue=getValueOrDefault(memberInfo))) &&
					!isSameValue(value,(parentValue=getInheritedValue(memberInfo)))) {
					storeValue(memberInfo,value);
					recordStored=true;
				} else {
					storeValue(memberInfo,null);
					recordStored = true;
				}

				// keep bounds and position in sync, also when the local entry was removed
				String name=memberInfo.label;
				if ("x.position".equals(name)) {
					// Values for these labels must be Integer. A ClassCastException is not
					// caught.
					bounds.x=position.x=((Integer)value).intValue();
				} else if ("y.position".equals(name)) {
					bounds.y=position.y=((Integer)value).intValue();
				} else if ("width".equals(name)) {
					bounds.width=((Integer)value).intValue();
				} else if ("height".equals(name)) {
					bounds.height=((Integer)value).intValue();
				}
			} catch (DataTypeException e) {
				return;
			}
		} else {
			try {
				storeValue(memberInfo,null);
				recordStored = true;
			} catch (DataTypeException e) {
			}
		}

		// save it
		if (recordStored || !isSameValue(oldValue,value)) {
			save();
			notifyChanged(0);
		}
	}

	/**
	 * Sets the list of values of this node.
	 *
	 * @param memberInfo The MemberInfo object of this node
	 * @param items The list of values for this node
	 */
	public void setSettings(MemberInfo memberInfo,String[] items) {
		if (disposed) {
			return;
		}
		SerializableType type=memberInfo.typeInfo;
		if (items!=null) {
			try {
				ArrayValue array;
				(array=(ArrayValue)type.createValue()).fromString(items);
				setValue(memberInfo,array.getValue());
			} catch (DataTypeException e) {
				setValue(memberInfo,(Object)null);
			}
		} else {
			setValue(memberInfo,(Object)null);
		}
	}

	/**
	 * Sets the value of this node.
	 *
	 * @param memberInfo The MemberInfo object of this node
	 * @param item The value of this node
	 */
	public void setSetting(MemberInfo memberInfo,String item) {
		if (disposed) {
			return;
		}
		SerializableType type=memberInfo.typeInfo;
		try {
			// An unparsable string clears the local value, so the inherited value shows through.
			setValue(memberInfo,type.fromString(item));
		} catch (DataTypeException e) {
			setValue(memberInfo,(Object)null);
		}
	}

	/**
	 * Return the value of this source entry
	 */
	public final Object getValue(MemberInfo memberInfo) {
		if (disposed) {
			return null;
		}
		AbstractPrimitiveValue value;
		// A local entry wins over the parent's value.
		if ((value=(AbstractPrimitiveValue)values.get(memberInfo))!=null) {
			return value.getValue();
		} else {
			return getInheritedValue(memberInfo);
		}
	}

	/**
	 * Stores value, overwrites existing value
	 */
	public final AbstractPrimitiveValue storeValue(MemberInfo memberInfo,Object value) throws DataTypeException {
		// Null removes the entry. An existing value object is reused and mutated in place, so a
		// returned object reflects later stores.
		if (value==null) {
			values.remove(memberInfo);
			return null;
		} else {
			AbstractPrimitiveValue oldValue=(AbstractPrimitiveValue)values.get(memberInfo);

			if (oldValue==null) {
				oldValue=(AbstractPrimitiveValue)memberInfo.typeInfo.createValue();
			}
			oldValue.setValue(value);

			values.put(memberInfo,oldValue);

			return oldValue;
		}
	}

	/**
	 * Returns the value which is inherited by the parent object
	 */
	public final Object getInheritedValue(MemberInfo memberInfo) {
		List paramList;
		int index;

		// The member is looked up in the parent's definition by equals. Inheritance continues up
		// the chain through parent.getValue.
		if ((parent!=null) && ((index=(paramList=parent.getDefinition().properties).indexOf(memberInfo))>=0)) {
			return parent.getValue((MemberInfo)paramList.get(index));
		} else {
			return null;
		}
	}

	/**
	 * Returns the map of stored values
	 */
	public final HashMap getParameters() {
		return values;
	}

	/**
	 * Returns the owner
	 */
	public LayoutComponent getOwner() {
		return definition;
	}

	/**
	 * Notifies the first step listener among the parents
	 */
	public final void notifyChanged(int event) {
		if (disposed) {
			return;
		}
		ChildContainer profile;
		profile=parent;

		// Only the nearest IStepListener ancestor is notified. With none, the change is silent.
		while (profile!=null) {
			if (profile instanceof IStepListener) {
				((IStepListener)profile).visit(this,event);
				break;
			}
			profile=profile.getProfile();
		}
	}

	/**
	 * Returns <code>true</code> if another node in the parent profile
	 * has <code>basename</code> as its name.
	 */
	private boolean hasSiblingNamed(String basename) {
		if (parent==null) {
			return false;
		}
		List nodes;
		Iterator iterator;
		ProfileSource node;

		for (iterator=(nodes=parent.getChildren()).iterator(); iterator.hasNext();) {
			// Compares against getName, which is name when set and baseName otherwise.
			if (((node=(ProfileSource)iterator.next())!=this) &&
				node.getName().equals(basename)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Return the root node
	 *
	 * @return The root node
	 */
	public final ApplicationContainer getRootNode() {
		ProfileSource profile=this;

		// Walks up through getProfile and returns null when no ApplicationContainer is found.
		while (profile!=null) {
			if (profile instanceof ApplicationContainer) {
				return (ApplicationContainer)profile;
			} else {
				profile=profile.getProfile();
			}
		}

		return null;
	}

	/**
	* Sets the name
	*/
	public void setName(String value) throws MessageException2 {
		if (disposed) {
			return;
		}
		// Null or unchanged names are ignored. A sibling clash throws with a unique name from the
		// parent and leaves name unchanged.
		if ((value!=null) && !value.equals(name)) {
			if (hasSiblingNamed(value)) {
				throw new MessageException2(parent.uniqueName(value));
			}

			name=value;

			notifyChanged(2);
		}
	}

	/**
	* Sets the base name
	*/
	public void setDescription(String value) {
		if (disposed) {
			return;
		}
		// Registration is checked before baseName changes. The reference is renamed only if it is
		// registered and the old name was not null.
		boolean renamed=(parent!=null) && parent.isNameRegistered(this);
		String name=baseName;

		baseName=value;

		if ((name!=null) && renamed) {
			parent.renameReference(name,baseName);
		}
	}

	/**
	 * Returns the name
	 */
	public String getName() {
		if (name!=null) {
			return name;
		} else {
			return baseName;
		}
	}

	/**
	 * Returns the project item list
	 */
	public final List getItems() {
		// Builds a new flat list on each call. The order follows the map's iteration order.
		List items=new ArrayList();

		for (Iterator iterator = childrenByType.values().iterator(); iterator.hasNext();) {
			items.addAll((List)iterator.next());
		}

		return items;
	}

	/**
	 * Sets an project handle
	 */
	public final void setListener(NavigatorEntry category,ProjectKey2 handle) {
		// A null handle removes the whole category list. Duplicate handles are appended.
		if (handle==null) {
			childrenByType.remove(category);
		} else {
			List items;
			if ((items=(List)childrenByType.get(category))==null) {
				childrenByType.put(category,items=new ArrayList());
			}
			items.add(handle);
		}
	}
}
