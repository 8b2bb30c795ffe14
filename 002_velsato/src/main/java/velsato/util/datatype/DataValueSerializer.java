/*
 * Flattens a value into a PropertyTree and reads one back. A primitive value becomes a single
 * entry holding its toString form. A CustomValue is walked recursively over its type's child IDs,
 * and the children's entries are merged into one flat tree. setProperties walks the same shape,
 * letting each primitive parse its own entry.
 */
package velsato.util.datatype;

import java.util.Iterator;
import java.util.List;

import velsato.editor.PropertyTree;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.types.CustomDataType;
import velsato.util.datatype.values.CustomValue;
import velsato.util.properties.IProperties;

public class DataValueSerializer {
	
	public static IProperties getProperties(AbstractValue value) {
		return getProperties(value, value.getDataType().getID());
	}
	
	/**
	 * The id is the key for a primitive value; children of a CustomValue use their IDs from the
	 * type's list. A value of any other kind yields an empty tree.
	 */
	private static IProperties getProperties(AbstractValue value, String id) {
		PropertyTree properties = new PropertyTree();
		if (value instanceof AbstractPrimitiveValue) {
			properties.put(id, ((AbstractPrimitiveValue) value).toString());
		} else if (value instanceof CustomValue) {
			CustomValue customValue = (CustomValue) value;
			CustomDataType customType = (CustomDataType) customValue.getDataType();
			List childrenIDs = customType.getChildrenIDs();
			for (Iterator it = childrenIDs.iterator(); it.hasNext();) {
				String childid = (String) it.next();
				// A DataTypeException for one child skips that child only.
				try {
					IProperties childProps = getProperties(customValue.getAbstractValue(childid), childid);
					properties.putAll(childProps);
				} catch (DataTypeException e) {
				}
			}
		}
		return properties;
	}
	
	public static void setProperties(AbstractValue value, IProperties properties) {
		if (properties == null)
			return;
		
		if (value instanceof AbstractPrimitiveValue) {
			AbstractPrimitiveValue primitiveValue = (AbstractPrimitiveValue) value;
			try {
				// A missing key keeps the current value, and a parse failure in fromString is
				// ignored.
				if (properties.containsKey(value.getDataType().getID()))
					primitiveValue.fromString(properties.get(value.getDataType().getID(), null));
			} catch (DataTypeException e) {
			}
		} else if (value instanceof CustomValue) {
			CustomValue customValue = (CustomValue) value;
			CustomDataType customType = (CustomDataType) customValue.getDataType();
			List childrenIDs = customType.getChildrenIDs();
			for (Iterator it = childrenIDs.iterator(); it.hasNext();) {
				try {
					// Every child receives the same whole properties object and picks out its own
					// key.
					setProperties(customValue.getAbstractValue((String) it.next()), properties);
				} catch (DataTypeException e) {
				}
			}
		}
	}
}
