package velsato.util.datatype.types;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.values.CustomValue;
import velsato.util.resource.ResourceBundle;

/**
 * Represents a custom data type composed of named child data types.
 */
public class CustomDataType implements IDataType {
	
	// the ids of children
	public List m_childIDs = new ArrayList();
	// look up for children's IDs to instances
	public Hashtable m_childDataTypeLookup = new Hashtable();
	// look up for children's IDs to names
	public Hashtable m_childNameLookup = new Hashtable();
	
	/**
	 * The child order comes from m_childIDs. The Hashtables only map IDs to types and names, and
	 * they reject null keys and values.
	 */
	public String m_id;
	public String m_name;	
	public ResourceBundle m_resourceBundle;
	
	
	/**
	 * Creates a new instance.
	 * @param id the id of the data type.
	 */
	public CustomDataType(String id) {
		m_id = id;
	}
	
	/**
	 * Creates a new instance.
	 * @param name the name of the data type.
	 * @param id the id of the data type.
	 */
	public CustomDataType(String name, String id) {
		m_name = name;
		m_id = id;
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see velsato.util.datatype.IDataType#getResourceBundle()
	 */
	public ResourceBundle getResourceBundle() {	
		return m_resourceBundle;
	}
	
	/*
	* (non-Javadoc)
	* 
	* @see velsato.util.datatype.IDataType#setResourceBundle(velsato.util.resource.ResourceBundle)
	*/
	public void setResourceBundle(ResourceBundle resourceBundle) {	
		m_resourceBundle = resourceBundle;
	}
	
	/**
	 * Adds a child to this data type.
	 * @param id the id of the child.
	 * @param dataType the child.
	 */
	public void addDataType(String id, IDataType dataType) {
		// The child's own name is used, but the given id replaces its own ID.
		addDataType(dataType.getName(),id,dataType);
	}
	
	/**
	 * Adds a child to this data type.
	 * @param dataType the child.
	 */
	public void addDataType(IDataType dataType) {
		addDataType(dataType.getName(),dataType.getID(),dataType);
	}
	
	/**
	 * Adds a child to this DataType
	 * @param name the name of the child
	 * @param id the id of the child
	 * @param dataType the child
	 */
	public void addDataType(String name, String id, IDataType dataType) {
		// Re-adding an existing id replaces its type and name but keeps its original position. A
		// null id or dataType throws NullPointerException from the Hashtable.
		if (!m_childDataTypeLookup.containsKey(id))
			m_childIDs.add(id);
		
		m_childDataTypeLookup.put(id, dataType);
		
		if (name != null) {
			m_childNameLookup.put(id,name);
		} else {
			// A null name is stored as "" because Hashtable rejects null values.
			m_childNameLookup.put(id,"");
		}
	}
		   
    /**
     * Returns the index of the primitive type identified by <em>id</em>
     * within this custom data types. This method needs to be used to get
     * values for the primitive types contained in this custom data type.
     * The subsets for values are defined as absolute positions (in contrast
     * to recursive positions) for the members defined in the type
     * hierarchy.
     * @param id the full qualified id.
     * @return the index of the primitive element within the custom data type.
     */
    public int getIndexByID(String id) {    	
    	// Leaves are numbered depth-first in child order, matching the array built by createValue.
    	// For example, with children a, b{x,y} and c: a=0, b.x=1, b.y=2, c=3. Naming a nested
    	// custom type itself (for example "b") gives the index of its first leaf, and an unknown
    	// id gives -1.
    	return getIndexByID(id,0);
    }
	
    private int getIndexByID(String id, int currentIndex) {
    	Iterator idIter = m_childIDs.iterator();
    	String child = null;
    	while (idIter.hasNext()) {
    		 child = (String) idIter.next();    		
    		 if (child.equals(id)) 
    			 return currentIndex;
    		 else {
    			 IDataType childInstance = (IDataType) m_childDataTypeLookup.get(child); 
    			 if(childInstance instanceof CustomDataType) {
    				 CustomDataType cutomChild = (CustomDataType)childInstance;
    				 // The recursion continues from the running index, so the nested leaves keep
    				 // their absolute positions.
    				 if (id.startsWith(child + ".")) 
    					 return cutomChild.getIndexByID(id.substring((child+".").length()),currentIndex);
    				 // Skips over every leaf of the nested type. A nested type with no children
    				 // adds 0.
    				 currentIndex = currentIndex + cutomChild.getInternChildCount();
    			 } else { 
    				 currentIndex++;
    			 }
    		 }
    	}
    	return -1;
    }
    
    // counts the primitive types contained in this type, including nested ones
    private int getInternChildCount() {
    	int childCount = 0;
       	Iterator idIter = m_childIDs.iterator();
    	while (idIter.hasNext()) {
    		String child = (String) idIter.next();
    		IDataType childInstance = (IDataType) m_childDataTypeLookup.get(child); 
    		if(childInstance instanceof CustomDataType) {
    			// Nested custom types contribute their leaf count, not 1.
    			childCount = childCount + ((CustomDataType)childInstance).getInternChildCount();
    		} else 
    		childCount++;
    	}
    	return childCount;
    }
    
    /**
     * Gets a child type identified by its full qualified id.
     * @param id the full qualified id of the child type.
     * @return the type or null if this id is not defined.
     */
    public IDataType getChildByID(String id) {
    	
    	String subId = id;
    	int index;
    	
    	// Splits the id at the first dot. The head selects a child here, and the rest is resolved
    	// inside that child.
    	if ((index = subId.indexOf("."))>-1) {
    		subId = id.substring(0,index);
    		id = id.substring(index+1);
    	}

    	IDataType child = (IDataType) m_childDataTypeLookup.get(subId);
    	
    	if (child == null) {
    		return null;
    	}
    	else {
    		if ( !(child instanceof CustomDataType) || index == -1) {
    			return child;	
    		} 
    		else {
    			return ((CustomDataType)child).getChildByID(id);
    		}
    	}
     }
    
	
	/**
	 * Gets the name of a child type identified by its full qualified id.
	 * @param id the full qualified id of the child type.
	 * @return the name of the child or null if this id is not defined.
	 */
	public String getChildNameByID(String id) {
		String subId = id;
    	int index;
    	// gets the relative id in the next nested CustomDataType (first part of id)
    	if ((index = subId.indexOf("."))>-1) {    		
    		subId = id.substring(0,index);
    		// initializes id for the next iteration (rest of id)
    		id = id.substring(index+1);
    	}

    	IDataType child = (IDataType) m_childDataTypeLookup.get(subId);
    	if (child == null) {
    		return null;
    	}
    	// if (the child is not a CustomDataType 
    	//     or this is the last recursion step 
    	//          in a recursive chain of CustomDataTypes) 
    	//        -> get the name as registered in this type
    	//     else -> the child is a CustomDataType and the id has further parts
    	//       -> get the name from the next nested type
    	if ( !(child instanceof CustomDataType) || index == -1) {    		
    		// May return "" for a child registered with a null name.
    		return (String) m_childNameLookup.get(subId);
    	} else { 
    		return ((CustomDataType)child).getChildNameByID(id);
    	}
	}
	
	
	/**
	 * Gets a list of the ids of this data type's children.
	 * @return the list of ids.
	 */
	public List getChildrenIDs() {
		// Returns the live list, so changes made by the caller alter the child order and the
		// indexes.
		return m_childIDs;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see velsato.util.datatype.IDataType#getID()
	 */
	public String getID() {	
		return m_id;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see velsato.util.datatype.IDataType#setID(java.lang.String)
	 */
	public void setID(String id) {	
		m_id = id;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see velsato.util.datatype.IDataType#getName()
	 */
	public String getName() {	
		return m_name;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see velsato.util.datatype.IDataType#setName(java.lang.String)
	 */
	public void setName(String name) {	
		m_name = name;
	}
    
    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.IDataType#setRestriction(velsato.util.datatype.IRestriction)
     */
    public void setRestriction(IRestriction choiceRestriction) throws UnsupportedRestrictionException {
    }
	/**
	 * Does nothing. A <code>CustomDataType</code> supports
	 * no restrictions.
	 */
	public void getRestriction(IRestriction choiceRestriction) {
	}
	
	/**
	 * Creates a new custom value holding a new value for each primitive
	 * child type.
	 * 
	 * @return a custom value with values set to default.
	 */
	public CustomValue createValue() {
		// Values are collected depth-first in the same order as getIndexByID, so value[i] belongs
		// to leaf i.
		CustomValue result = new CustomValue(this);
		List valuesList = new ArrayList();
		fillChildrenValues(valuesList);
		result.setValuesInternal((AbstractPrimitiveValue[]) valuesList.toArray(new AbstractPrimitiveValue[valuesList.size()]));
		return result;
	}
	
	private void fillChildrenValues(List target) {
		Iterator iter = m_childIDs.iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			IDataType current = (IDataType)m_childDataTypeLookup.get(key);
			if(current instanceof CustomDataType) {
				((CustomDataType)current).fillChildrenValues(target);	
			} else {
				// Every non-custom child must be an AbstractPrimitiveDataType, otherwise a
				// ClassCastException is thrown.
				AbstractPrimitiveDataType aPDT = (AbstractPrimitiveDataType)current;
				target.add(aPDT.createValue());
			}
		}
	}

	/**
	 * Creates a new custom value of type <code>targetType</code> with
	 * values taken from the values of this type.
	 * 
	 * @param value
	 *            the values of this type the new values are taken from.
	 * @param path
	 *            the id path of the target type within this type, or
	 *            <code>null</code>.
	 * @param targetType
	 *            the type of the new custom value.
	 * @return a <code>CustomValue</code> containing values from the given
	 *         values
	 */
	public CustomValue getSubset(AbstractPrimitiveValue[] value, String path, CustomDataType targetType) {
		CustomValue result = new CustomValue(targetType);
		List valuesList = new ArrayList();
		// Walks the children of targetType, not this type. Each leaf is looked up in this type by
		// path plus its relative id. For example, path "b" and leaf "x" read
		// value[getIndexByID("b.x")].
		targetType.fillNewCustomValueWithChildren(path, this, value, valuesList);
		
		result.setValuesInternal((AbstractPrimitiveValue[]) valuesList.toArray(new AbstractPrimitiveValue[valuesList.size()]));
		return result;
	}
	
	private void fillNewCustomValueWithChildren(String parentPath, CustomDataType parentType, AbstractPrimitiveValue[] value, List target) {
		Iterator idIter = m_childIDs.iterator();
		while(idIter.hasNext()) {
			String key = (String)idIter.next();
			IDataType child = (IDataType) m_childDataTypeLookup.get(key);
			String fullKey = key;
			if (parentPath != null) {
				// Without a path, the target's ids are looked up in this type unprefixed.
				fullKey = parentPath + "." + key;
			}
			if(child instanceof CustomDataType) {				
				((CustomDataType)child).fillNewCustomValueWithChildren(fullKey, parentType, value, target);
			} else {
				// An id unknown to parentType gives index -1, which throws
				// ArrayIndexOutOfBoundsException.
				target.add(value[parentType.getIndexByID(fullKey)]);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see velsato.util.datatype.IDataType#accept(velsato.util.datatype.IDataTypeVisitor)
	 */
	public void accept(IDataTypeVisitor visitor) {
	}

	/**
	 * Not supported.
	 * 
	 * @param object
	 *            the object to clone
	 * @return <code>null</code>
	 */
	public Object getCloneOf(Object object) {
		// Values of this type are not cloned.
		return null;
	}
	
	/**
	 * Not supported.
	 * 
	 * @param value
	 *            the default value.
	 */
	public void setDefaultValue(Object value) throws DataTypeException {
	}
	
	/**
	 * Not supported.
	 * 
	 * @return <code>null</code>
	 */
	public Object getDefaultValue() throws DataTypeException {
		return null;
	}
}
