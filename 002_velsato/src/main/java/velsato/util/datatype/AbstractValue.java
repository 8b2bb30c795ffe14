package velsato.util.datatype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.DataTypeMergeException;
import velsato.util.datatype.exceptions.DataTypeReadValueException;
import velsato.util.datatype.types.CustomDataType;
import velsato.util.datatype.values.CustomValue;
import velsato.util.datatype.values.GroupValue;
import velsato.util.datatype.values.SingleValue;

/** Abstract base class for all DataType-Values.
 * 
 * Contains all the fields and methods that are common to all DataTypeValues.
 * 
 *
 */
public abstract class AbstractValue implements IDataTypeListener {

	//| *****************************************************************************
	//| -Member Variables-
	//| *****************************************************************************	
	/** The attached DataTypeListeners. */
	public List m_listeners = new ArrayList();
	/** Type of DataType. */
	public IDataType m_dataType;

	//| *****************************************************************************
	//| -C´tors-
	//| *****************************************************************************
	
	/** Creates a new DataTypeValue.
	 * 
	 * @param dataType Type of this datatype
	 */
	public AbstractValue(IDataType dataType) {
		m_dataType = dataType;
	}

	// -Abstract Methods-
	
	/** Sets the datatype of the value. This resets the whole value-tree! 
	 * If the value has not been initialized it will be after the 
	 * execution of this method.<br>
	 * 
	 * @param dataType DataType that serves for initialization of value
	 * @throws DataTypeException 
	 */
	public abstract void setDataType(IDataType dataType) throws DataTypeException;
	
	/** Checks the Value, whether it contents valid data or not.
	 *  
	 * @throws DataTypeException 
	 */
	public abstract void checkValue() throws DataTypeException;
	
	//| *****************************************************************************
	//| -Public Methods-
	//| *****************************************************************************
		
	/** 
	 * (According to Observer-Pattern)
	 * Attach a new DataTypeListener to this value.
	 *  
	 * @param listener DataTypeListener who has to be informed about
	 * changed of this value
	 */
	public void addDataTypeListener(IDataTypeListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice. removeDataTypeListener
		// drops only the first occurrence.
		m_listeners.add(listener);
	}
	
	/** 
	 * (According to Observer-Pattern)
	 * Detach the given listener from this value. 
	 */
	public void removeDataTypeListener(IDataTypeListener listener) {
		m_listeners.remove(listener);
	}
	
	/** 
	 * (According to Observer-Pattern)
	 * Calls the event-Methods for all listeners of this value
	 * 
	 * @param type Type of event which should be raised
	 * @throws DataTypeException 
	 */
	public void fireEvent(int type) throws DataTypeException {
			// erstelle neuses Event
			DataTypeEvent event = new DataTypeEvent(this,type);
			// Informiere alle relevanten Listeners
			for (int i = m_listeners.size()-1;i>=0;i--) {
				((IDataTypeListener)m_listeners.get(i)).onDataTypeEvent(event);
			}	
	}

	/** 
	 * (According to Observer-Pattern)
	 * Receives events and rechecks the value when a restriction has changed.
	 * 
	 * @param event DataTypeEvent which was raised
	 * @throws DataTypeException
	 */
	public void onDataTypeEvent(DataTypeEvent event) throws DataTypeException {
		// Only restriction changes trigger a recheck. A failing checkValue propagates out of
		// fireEvent, so listeners not yet notified are skipped.
		if (event.getType() == DataTypeEvent.TYPE_RESTRICTION_CHANGED)
			checkValue();
	}
	
	/** Returns the DataType of this value.
	 * 
	 * @return DataType of this value
	 */
	public IDataType getDataType() {
		return m_dataType;
	}
	
	/** Returns a sub Value addressed by the given String.
	 * 
	 * @param id it identifing the return Value
	 * @return sub Value of this value
	 * @throws DataTypeException If no value is found or if a value-restriction occured
	 */
	public abstract AbstractValue getAbstractValue(String id) throws DataTypeException;
	
	/** Clones this value. Deep clones means, no references to any data!
	 * 
	 * @return Clone of the actual value
	 */
	@Override
	public abstract AbstractValue clone();
	
	/** Copies the data from the source value. Data type is not changed!  
	 * 
	 * @param src Source value
	 */
	public abstract void readValueFrom(AbstractValue src) throws DataTypeReadValueException;

	//| *****************************************************************************
	//| -Merge Methods-
	//| *****************************************************************************
	
	/** Merges different values to one value.
	 * 
	 * @param values list of AbstractValue
	 * @return one value that includes all
	 * @throws DataTypeException if an error occurs while handling the datatypes
	 */
	public static AbstractValue mergeValues(AbstractValue ... values) throws DataTypeException{
		return mergeValues(Arrays.asList(values));
	}
	
	/** Merges different values to one value.
	 * 
	 * @param values list of AbstractValue
	 * @return one value that includes all
	 * @throws DataTypeException if an error occurs while handling the datatypes
	 */
	public static AbstractValue mergeValues(List values) throws DataTypeException{

		int size = -1;
		// An empty list throws. A single value is returned as is, not copied or wrapped into a
		// group.
		if ((size = values.size()) == 0) {
			throw new DataTypeMergeException("No values to merge!");
		} else if (size == 1) {
			return (AbstractValue)values.get(0);
		}
		// The first value's type becomes the reference structure, and every other type is only
		// compared against it.
		IDataType rootType = null;
		List subTypes = new ArrayList();
		AbstractValue val;
		Iterator it = values.iterator();
		while(it.hasNext()) {
			val = (AbstractValue)it.next();
			if (rootType == null)
				rootType = val.getDataType();
			else
				subTypes.add(val.getDataType());
		}
		
		List idList = new ArrayList();
		Hashtable idTypeTable = new Hashtable();
		// IDs are dotted paths, in depth-first order with each parent before its children. A root
		// "A" with children "x" and "y" gives "A", "A.x", "A.y". buildNewDataType relies on this
		// order.
		fillTableWithDataType(idList,idTypeTable,rootType.getID(),rootType);
		
  		it = subTypes.iterator();
		while(it.hasNext()) {
			// Each further type prunes the IDs it does not share. What remains is the structure
			// common to all types, so types with a different root ID remove the root entry.
			checkTable(idList,idTypeTable,(IDataType)it.next());
		}
		
		// Zerlege Liste der IDs und erstelle neuen DataType
		String id  = (String)idList.get(0);
		// The head entry is the root ID, and it is taken off so the rest are its descendants. If
		// pruning emptied the list, the preceding get throws IndexOutOfBoundsException.
		idList.remove(0);
		IDataType type = buildNewDataType(id,idList,idTypeTable);

		// On this path every value must be a CustomValue, and on the other every value must be an
		// AbstractPrimitiveValue. Otherwise the cast throws ClassCastException.
		if (type instanceof CustomDataType) {
			List castValues  = new ArrayList();
			it = values.iterator();
			while(it.hasNext()) {
				castValues.add((CustomValue)it.next());
			}
			return buildNewValueFromDataType((CustomDataType)type,castValues);
		} else {
			List castValues  = new ArrayList();
			it = values.iterator();
			while(it.hasNext()) {
				castValues.add((AbstractPrimitiveValue)it.next());
			}
			GroupValue groupValue = new GroupValue(castValues);
			attachAliasesToGroupValue(groupValue, castValues);
			return groupValue;
		}
	}

	/** Collects the aliases of all values into a new alias table of the group value.
	 * 
	 * @param groupValue
	 * @param castValues
	 */
	private static void attachAliasesToGroupValue(GroupValue groupValue, List castValues) {
		// A table is created only if at least one value has aliases, and its type comes from the
		// group's data type. A rejected table is dropped silently, leaving the group without
		// aliases.
		AbstractAliasTable aliasTable = null;
		AbstractPrimitiveValue aliasValue;
		for (Iterator i = castValues.iterator();i.hasNext();) {
			if ((aliasValue=(AbstractPrimitiveValue)i.next()).getAliasTable() != null) {
				if (aliasTable == null)
					aliasTable = ((AbstractPrimitiveDataType)groupValue.getDataType()).createAliasTableNoAttach();  
				aliasTable.addAliasTableInternal(aliasValue.getAliasTable());
			}
		}	
		if (aliasTable != null) {
				try {
					groupValue.setAliasTable(aliasTable);
				} catch (DataTypeException e) {
			}
		}
	}
	
	/**
	 * @param type vorgegebener Datatype
	 * @param childValues Liste von Values
	 * @return gefüllter Value
	 * @throws DataTypeException
	 */
	private static CustomValue buildNewValueFromDataType(CustomDataType type,List childValues) throws DataTypeException  {
		// Builds one GroupValue per primitive leaf of the merged type, in depth-first leaf order.
		CustomValue val = new CustomValue(type);		
		// Kreiere neue Werte für die internen, elementaren Types
		List primitiveIDs = new ArrayList();
		fillListWithPrimitiveTypeIDs(primitiveIDs,null,type);
		List groupValues = new ArrayList();

		fillListWithPrimitiveValues(groupValues,primitiveIDs,childValues);
		val.setValuesInternal((AbstractPrimitiveValue[])groupValues.toArray(new AbstractPrimitiveValue[groupValues.size()])) ;
		return val;
	}
	
	/** Rekursive Methode, mit der alle elementaren IDs gesammelt werden.
	 * 
	 * @param primitiveIDs Liste in der alle elementaren IDs gesammelt werden.
	 * @param prefix Prefix der bisherigen fullIDs
	 * @param type Typ aus welchem heraus die elementaren IDs bestimmt werden sollen.
	 */
	private static void fillListWithPrimitiveTypeIDs(List primitiveIDs,String prefix,CustomDataType type) {
	  	// Paths are relative to this type and exclude its own ID. Child "p" with leaf "q" gives
	  	// "p.q". Only leaves are collected.
	  	List ids = type.getChildrenIDs();
		Iterator it = ids.iterator();
		String id;
		String fullID;
		while (it.hasNext()) {
				IDataType child = type.getChildByID(id=(String)it.next());
				if (prefix == null) fullID = id;
				else fullID = prefix + "."+id;
				if (child instanceof CustomDataType) {
					fillListWithPrimitiveTypeIDs(primitiveIDs,fullID,(CustomDataType)child);
				} else {
					primitiveIDs.add(fullID);
				}
			}
	}
	
	/**
	 * @param groupValues
	 * @param primitiveIDs
	 * @param childValues
	 * @throws DataTypeException 
	 */
	private static void fillListWithPrimitiveValues(List groupValues,List primitiveIDs,List childValues) throws DataTypeException {
		// für alle elementaren Typrepräsentationen
		for (Iterator i = primitiveIDs.iterator();i.hasNext();) {	
			// sammel alle Values zum bestimmten primitiven Typ (intern)
			String id = (String)i.next();
			List valueList = new ArrayList();						
			for (Iterator j = childValues.iterator();j.hasNext();) {
				CustomValue val = (CustomValue)j.next();
				// Every merged value must resolve this path. Otherwise the DataTypeException from
				// getAbstractValue aborts the merge.
				valueList.add((AbstractPrimitiveValue)val.getAbstractValue(id));
			}
			// füge alle zusammen und erstelle daraus ein GroupValue
			GroupValue groupVal = new GroupValue(valueList);
			attachAliasesToGroupValue(groupVal,valueList);
			groupValues.add(groupVal);
		}				
	}

	/**
	 * @param id ID des aktuellen Typs
	 * @param idList
	 * @param typeTable
	 * @return neu aufgebauter DataType
	 */
	private static IDataType buildNewDataType(String id, List idList,Hashtable typeTable) {
		// Consumes idList from the front while entries extend this ID. The recursive call consumes
		// a child's whole subtree before the loop continues, so the list must stay in depth-first
		// order.
		IDataType type = (IDataType)typeTable.get(id);
		IDataType newType;
		if (type instanceof CustomDataType) {
			CustomDataType cType = (CustomDataType)type;
			newType = new CustomDataType(cType.getName(),cType.getID());
			String  subID;
			while ((idList.size() > 0) &&  
			  ((subID = (String)idList.get(0)).startsWith(id + "."))) {
			  	// Strips the parent path and the dot. For example, "A.x" under "A" gives "x".
			  	String refID = subID.substring((id+".").length());
			  	String name = cType.getChildNameByID(refID);
				idList.remove(0);
				IDataType subType = buildNewDataType(subID,idList,typeTable);
				((CustomDataType)newType).addDataType(name,refID,subType);
			}
		} else {
			// Primitive types are reused as they are, not copied.
			newType = type;
		}
		return newType;
	}
	
	/** Rekursive Methode mit welcher alle IDs mit ihrem Type in die zugehörige Liste bzw. Hashtabelle gefuellt werden.
	 * 
	 * @param idList liste der IDs mit denen die DatatypenKlasse bestimmt werden muss
	 * @param typeTable Table in welche alle Typen referenziert in Bezug auf die ID der datatypes 
	 * @param id  ID des aktuellen Typs (relativ)
	 * @param type Typ welcher gerade betrachtet wird
	 */
	private static void fillTableWithDataType(List idList,Hashtable typeTable,String id,IDataType type) {
			// The first registration of an ID wins, but its children are still walked.
			if (!typeTable.containsKey(id)) {
				idList.add(id);
				typeTable.put(id,type);
			}
			if (type instanceof CustomDataType) {
				Iterator it = (CustomDataType.class.cast(type)).getChildrenIDs().iterator();
				while (it.hasNext()) {
					String name = (String)it.next();
					fillTableWithDataType(idList,typeTable,id +"."+name,(CustomDataType.class.cast(type)).getChildByID(name));
				}
			}
	}

	/** Prüft gegen einen DataType ob die ermittelte Idliste konsistent ist <br>
	 * für die Konsistenz muss jede ID entweder einen gemeinsamen Typ zweier DataTypes besitzen
	 *  oder ein Teil dessen Typs sein oder muss aus der Liste entfernt werden.
	 * 
	 * @param idList liste der IDs mit denen die DatatypenKlasse bestimmt werden muss
	 * @param typeTable Table in welche alle Typen referenziert in Bezug auf die ID der datatypes 
	 * @param type  zu überprüfender (zusaetzlicher) DataType
	 */
	private static void checkTable(List idList,Hashtable typeTable,IDataType type) {
		 // An entry survives only if it is this type's own ID with a matching type ID, or
		 // "typeID.child" where that child exists with a matching type ID. Types are compared by
		 // ID, not identity.
		 Iterator it = idList.iterator();
		 List elternIDs = new ArrayList();
		 String id;
		 while(it.hasNext()) {
		 	IDataType refType = (IDataType)typeTable.get(id = (String)it.next());
		 	if (!id.equals(type.getID())) {
				if (type instanceof CustomDataType) {
					String refId = type.getID() + ".";
					// Fall 1 IDdataType ist mitglied von DataType der dem DataType zugeordnet werden soll
					// und entsprechender DataType des refDataType stimmt ueberein
					if (id.startsWith(refId)) {
						// wenn ungleicher typ oder gar nicht erst existiert in Table -> löschen
						IDataType childType;
						if ((childType = (CustomDataType.class.cast(type)).getChildByID(id.substring(refId.length()))) == null) {
							elternIDs.add(id);
						} else if (!refType.getID().equals(childType.getID())) {
							elternIDs.add(id);
						}
					} else {
						// Fall 2 IDdatatype ist nicht mitglied des DataTypes 
						// (d.h. auch nicht parent) und muss also aus der Liste
						// entfernt werden.
						elternIDs.add(id);
					}
				} else {
					// Fall 3 IDdatatype ist nicht refByDataType sondern lässt sich direkt zuorden
					elternIDs.add(id);
				}
		 	} else if (!refType.getID().equals(type.getID())) {
	    	// Fall 4 IDdatatype selbst ist ungleich des zusammen zu fuegenden DataTypes ->
	    	// ist rausschmiss grund
		    elternIDs.add(id);
		 }
		}
		// lösche alle elternIDs
		for (it = elternIDs.iterator();it.hasNext();) {
			// Removal happens after iteration because removing from idList during it would throw
			// ConcurrentModificationException.
			typeTable.remove(id= (String)it.next());
			idList.remove(id);
		}
	}
	
	/**
	 * Returns the name of the value´s type.
	 * @return value´s type name
	 */
	public String getName() {
		return m_dataType.getName();
	}
	
	/**
	 * Returns a String representation of the underlying source.
	 * Note: Obviously no checking is done whether the String 
	 * can be deserialized. 
	 * 
	 * @return String representation of the underlying value
	 */
	public String toStringRepresentation() {
			// Formats are "name={a=1, b=2}" for custom values, with braces only when a name
			// exists, "name=[v1, v2]" for groups, and "name=value" for single values. Any other
			// value yields an empty string.
			String result = "";
 			Object val = null;
 			if (this instanceof CustomValue) { 
 				CustomValue customValue = (CustomValue)this;
 				if ((val = customValue.getName()) != null) {
 				result += customValue.getName() + "={";
 				}
  				boolean first = true;  
 	 			Iterator it = ((CustomDataType)customValue.getDataType()).getChildrenIDs().iterator();
  				while(it.hasNext()) {
 				      // The separator is added before the lookup, so a child that fails to resolve
 				      // still leaves its ", " behind.
 				      if (!first) result += ", "; else first = !first;
  					   try {
  						   result += customValue.getAbstractValue((String)it.next()).toStringRepresentation();
  					   } catch (DataTypeException e1) {
  					   }
  				}
 				if (val != null) {
 					result += "}";
 				}
 			} else if (this instanceof GroupValue) {
 				GroupValue groupValue = (GroupValue)this;
 				result += groupValue.getName() + "=[";
   				boolean first = true;
  				// Only unique values are listed, so duplicates across the group appear once.
  				Iterator it = groupValue.getUniqueValues().iterator(); 
 				while(it.hasNext()) {
 				      if (!first) result += ", "; else first = !first;
 				      result += (val = it.next()).toString();
 				}
 			    result += "]";
 			} else if (this instanceof SingleValue) {
 				SingleValue singleValue = (SingleValue)this;
 				result += singleValue.getName() + "=";
 				if ((val = singleValue.getValue()) != null) {
 					result += singleValue.getValue().toString();
 				}
 			}
		return result;
	}
}
