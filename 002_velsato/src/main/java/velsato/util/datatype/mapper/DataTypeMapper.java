/*
 * Converts a tree of data types to and from XML through the marshalling contexts. Marshalling
 * recurses from a custom type into its children and writes each primitive as an element named by
 * DataTypeFactory, with id, name, dimension, default and alias table. It then hands any remaining
 * content to a per-type mapper from DataTypeMapperFactory. Unmarshalling reads the same layout
 * back and passes every type through one UniqueNameRegistry, which is cleared at the start of each
 * unmarshal call.
 */
package velsato.util.datatype.mapper;

import java.lang.reflect.Array;
import java.util.List;

import velsato.editor.UniqueNameRegistry;
import velsato.editor.XmlUtils;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.DataTypeFactory;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.types.CustomDataType;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class DataTypeMapper {

    /**
     *
     * Element and attribute names used for marshalling
     */
    private static final String DATATYPE_ELEMENT_NAME = "datatype";
    private static final String NAME_ATTRIBUTE_NAME = "name";
    private static final String ID_ATTRIBUTE_NAME = "id";

    private static final String DIMENSION_ATTRIBUTE_NAME = "dimension";
    private static final String DEFAULT_ATTRIBUTE_NAME = "default";
    private static final String DEFAULT_ELEMENT_NAME = "default";
    private static final String FIELD_ELEMENT_NAME = "field";
    private static final String INDEX_ATTRIBUTE_NAME = "index";
    private static final String VALUE_ATTRIBUTE_NAME = "value";

    private static final String ALIASTABLE_ELEMENT_NAME = "aliastable";
    private static final String ALIAS_ATTRIBUTE_NAME = "alias";



	/**
	 * The id manager for uniquely identifing datatypes.
	 */
	private UniqueNameRegistry m_idManager = new UniqueNameRegistry();


    public DataTypeMapper() {
    }



	public void marshal(Object o, IMarshallingContext context)
			throws XMLException {
		// Anything other than an IDataType is rejected before any tag is written.
		if(!(o instanceof IDataType)) {
            throw new XMLException("Invalid object type for marshaller");
        }
		marshalDataType((IDataType) o, context);

	}

	private void marshalDataType(IDataType dataType, IMarshallingContext context)
			throws XMLException {
		// A custom type becomes a datatype element that holds its children, written recursively; a
		// type that is neither custom nor primitive writes nothing.
		if (dataType instanceof CustomDataType) {
			context.startTagAttributes(0, DATATYPE_ELEMENT_NAME);

			if (dataType.getID()!=null)
				context.attribute(0, ID_ATTRIBUTE_NAME, dataType.getID());
			if (dataType.getName()!=null)
				context.attribute(0,NAME_ATTRIBUTE_NAME,dataType.getName());


			context.closeStartContent();

			CustomDataType customDataType=(CustomDataType) dataType;
			List<String> ids=customDataType.getChildrenIDs();
			for (String id:ids) {
				IDataType childDataType=customDataType.getChildByID(id);
				marshalDataType(childDataType, context);
			}
			context.endTag(0, DATATYPE_ELEMENT_NAME);

		} else if (dataType instanceof AbstractPrimitiveDataType) {
			AbstractPrimitiveDataType primitiveDataType = (AbstractPrimitiveDataType) dataType;
			String type = DataTypeFactory.getDataTypeString(primitiveDataType);
			// A primitive that the factory has no element name for is skipped entirely, and no tag
			// is written for it.
			if (type!=null) {
				// set the common attributes
	            context.startTagAttributes(0, type);

	            if (primitiveDataType.getID()!=null)
					context.attribute(0, ID_ATTRIBUTE_NAME, primitiveDataType.getID());
				if (primitiveDataType.getName()!=null)
					context.attribute(0,NAME_ATTRIBUTE_NAME,primitiveDataType.getName());

	            int dimension = primitiveDataType.getDimension();
	            if (dimension > 0) {
	            	context.attribute(0, DIMENSION_ATTRIBUTE_NAME, Integer.valueOf(dimension));
	            }

				// Records whether the start tag has already been closed as content, so later steps
				// neither close it twice nor leave it open.
				boolean dataWasProcessed = false;
	            // Exceptions while reading or formatting the default are dropped, so the alias
	            // table and the type content are still written.
	            try {
	            	Object defaultValue = primitiveDataType.getDefaultValue();
	            	if (defaultValue!=null) {
	            		// An array default can't fit in one attribute, so it becomes a default
	            		// element with one field per index; for example, a two-element array gives
	            		// field index 0 and field index 1, each formatted by the type's toString.
	            		if (defaultValue.getClass().isArray()) {
	            			context.closeStartContent();
	            			dataWasProcessed = true;
	            			context.startTag(0, DEFAULT_ELEMENT_NAME);

	            			int length = Array.getLength(defaultValue);
	            			for (int i = 0 ; i < length ; i++) {
	            				context.startTagAttributes(0, FIELD_ELEMENT_NAME);
	            				context.attribute(0, INDEX_ATTRIBUTE_NAME, Integer.valueOf(i));
	            				context.attribute(0, VALUE_ATTRIBUTE_NAME, primitiveDataType.toString(Array.get(defaultValue, i)));
	            				// close the start tag
	            	            context.closeStartEmpty();
	            			}
	            			context.endTag(0, DEFAULT_ELEMENT_NAME);
	            		} else {
	            			context.attribute(0, DEFAULT_ATTRIBUTE_NAME, primitiveDataType.toString(defaultValue));
	            		}
	            	}
	            } catch (Exception e) {
	            	// ignore exceptions
	            }

	            try {
	            	AbstractAliasTable aliasTable = primitiveDataType.getAliasTable();
	            	if (aliasTable!=null) {
	            		// An alias table needs child content, so the start tag is closed here
	            		// unless the default element already closed it.
	            		if (!dataWasProcessed) {
	            			context.closeStartContent();
	            			dataWasProcessed = true;
	            		}
	            		context.startTag(0, ALIASTABLE_ELEMENT_NAME);
	            		List<String> aliases = aliasTable.getAliases();
	            		for (String alias : aliases) {
	            			context.startTagAttributes(0, FIELD_ELEMENT_NAME);
	            			context.attribute(0, ALIAS_ATTRIBUTE_NAME, alias);
            				context.attribute(0, VALUE_ATTRIBUTE_NAME, aliasTable.getValueByAlias(alias).toString());
            				// close the start tag
            	            context.closeStartEmpty();
	            		}
	            		context.endTag(0, ALIASTABLE_ELEMENT_NAME);
	            	}
	            } catch (Exception e) {
	            	// ignore exceptions
	            }

				// A type-specific mapper writes its own child content, so the start tag must be
				// closed as content and an explicit end tag follows.
				IDataTypeMapper dataTypeMapper = DataTypeMapperFactory.getDataTypeMapperByDataType(dataType);
				if (dataTypeMapper!=null) {
					if (!dataWasProcessed)
						context.closeStartContent();
					dataTypeMapper.marshal(dataType, context);
					// finally write the end tag
					context.endTag(0, type);
				} else {
					// Without a mapper, an element that wrote nothing else is self-closed, and one
					// that wrote a default or alias table gets an end tag.
					if (!dataWasProcessed)
						context.closeStartEmpty();
					else
						context.endTag(0, type);
				}
			}
		}
	}


	public Object unmarshal(Object document, IUnmarshallingContext context)
			throws XMLException {
		// Clearing the registry makes ID uniqueness apply within one unmarshalled document, not
		// across calls.
		m_idManager.clear();
		return unmarshalDataType(context);
	}

	/**
	 * Reads the element at the current position and returns its data type, or null when the
	 * context is already at an end tag.
	 */
	private IDataType unmarshalDataType(IUnmarshallingContext context) throws XMLException {
		IDataType result= null;

		if (context.isAt(null, DATATYPE_ELEMENT_NAME)) {
			String id=context.attributeText(null, ID_ATTRIBUTE_NAME,null);
			String name=context.attributeText(null, NAME_ATTRIBUTE_NAME,null);
			result=new CustomDataType(id, name);

			checkId(result);

			String defaultValue = context.attributeText(null, DEFAULT_ATTRIBUTE_NAME, null);
            try {
            	result.setDefaultValue(defaultValue);
            } catch (DataTypeException e) {
            }

			context.parsePastStartTag(null, DATATYPE_ELEMENT_NAME);
			// Children are read until the datatype element's end tag, and each is added under the
			// ID that checkId gave it.
			while (!context.isEnd()) {
				IDataType ch=unmarshalDataType(context);
				if (ch!=null)
					((CustomDataType) result).addDataType(ch.getID(), ch);
			}
			context.parsePastEndTag(null, DATATYPE_ELEMENT_NAME);
		} else if (!context.isEnd()) {
			// get the type
			String type = context.getElementName();

            String id=context.attributeText(null, ID_ATTRIBUTE_NAME,null);
			String name=context.attributeText(null, NAME_ATTRIBUTE_NAME,null);
            int dimension = context.attributeInt(null, DIMENSION_ATTRIBUTE_NAME, 0);

            // The element name itself selects the primitive type; a name the factory doesn't know
            // aborts unmarshalling with an XMLException.
            result = DataTypeFactory.getDataType(type, name, id, dimension);

            if (result == null) {
                throw new XMLException("Unknown type found: "+type);
            }

		    // try to init the default value
            try {
                // Only types of dimension below 2 take the default attribute; a conversion failure
                // leaves the default unset.
                if (dimension < 2) {
                	String defaultValue = context.attributeText(null, DEFAULT_ATTRIBUTE_NAME, null);
                    result.setDefaultValue(defaultValue);
                }
            } catch (DataTypeException e) {
            }


            checkId(result);

            context.parsePastStartTag(null, type);
            // A default element is always consumed, but its fields are read only when the
            // dimension is above 1.
            if (context.isAt(null, DEFAULT_ELEMENT_NAME)) {
	            if (dimension > 1) {
	            	context.parsePastStartTag(null, DEFAULT_ELEMENT_NAME);
	            	// Fields fill slots by their index attribute and stay strings; for example,
	            	// with dimension 3 and fields for 0 and 2, slot 1 stays null.
	            	Object[] defaultValues = new Object[dimension];
	            	while (!context.isEnd()) {
	            		if (context.isAt(null, FIELD_ELEMENT_NAME)) {
	            			int index = context.attributeInt(null, INDEX_ATTRIBUTE_NAME);
	            			String value = context.attributeText(null, VALUE_ATTRIBUTE_NAME);
	            			defaultValues[index] = value;
	            			context.parsePastEndTag(null, FIELD_ELEMENT_NAME);
	            		} else {
	            			XmlUtils.readContent(context);
	            		}
	            	}
	            	try {
	            		result.setDefaultValue(defaultValues);
	                } catch (DataTypeException e) {
	                	e.printStackTrace();
	                }
	            }
	            context.parsePastEndTag(null, DEFAULT_ELEMENT_NAME);
	        }

            if (context.isAt(null, ALIASTABLE_ELEMENT_NAME)) {
            	if (result instanceof AbstractPrimitiveDataType) {
            		AbstractPrimitiveDataType primitiveDataType = (AbstractPrimitiveDataType) result;
            		context.parsePastStartTag(null, ALIASTABLE_ELEMENT_NAME);
   	            	// An existing alias table is reused and extended; otherwise a new one is
   	            	// created and attached before any entries are added.
   	            	AbstractAliasTable aliasTable = primitiveDataType.getAliasTable();
   	            	if (aliasTable==null) {
   	            		aliasTable = primitiveDataType.createAliasTableNoAttach();
   	            		primitiveDataType.setAliasTable(aliasTable);
   	            	}
   	            	while (!context.isEnd()) {
   	            		if (context.isAt(null, FIELD_ELEMENT_NAME)) {
   	            			String alias = context.attributeText(null, ALIAS_ATTRIBUTE_NAME);
   	            			String value = context.attributeText(null, VALUE_ATTRIBUTE_NAME);
   	            			aliasTable.addAliasInternal(value, alias);
   	            			context.parsePastEndTag(null, FIELD_ELEMENT_NAME);
   	            		} else {
   	            			XmlUtils.readContent(context);
   	            		}
   	            	}

            	}
	            context.parsePastEndTag(null, ALIASTABLE_ELEMENT_NAME);
            }

			// The type-specific mapper reads the remaining children, such as restrictions, and
			// then this element's end tag is consumed.
			IDataTypeMapper dataTypeMapper = DataTypeMapperFactory.getDataTypeMapperByDataType(result);
			if (dataTypeMapper!=null) {
				dataTypeMapper.unmarshal(result, context);
			}
            context.parsePastEndTag(null, type);
		}
		return result;
	}

    /**
     * Gives a type without an ID one generated from its name, or passes an existing ID through
     * makeUnique, then registers the type under that ID so later types in the same document avoid
     * it.
     */
    private void checkId(IDataType dataType) {
	    if (dataType.getID()==null) {
		    dataType.setID(m_idManager.generateName(dataType.getName()));
	    } else {
		    dataType.setID(m_idManager.makeUnique(dataType.getID()));
	    }
	   	m_idManager.register(dataType, dataType.getID());

    }

}
