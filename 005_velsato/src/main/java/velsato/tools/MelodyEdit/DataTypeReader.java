package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Reads a data or data member specification from an XML document.
 */
public final class DataTypeReader {

	/** Provides unique names for unnamed members and data types. */
	private IndexedNameRegistry registry = new IndexedNameRegistry ();

	/**
	 * Creates a data type from the input stream.
	 * 
	 * @param context unmarshalling context
	 * @return the input data type
	 */
	public final Object read (IUnmarshallingContext context)
		throws XMLException {
		// Names are made unique only within one read, because the registry is emptied each time.
		registry.clear ();
		return readType (context);
	}
	
	/* set up context */
	
	/**
	 * Prepares an object to be used inside an attribute table.
	 * 
	 * @param object the data type to name and register
	 */
	private void prepare (DataType object) {
		// A missing name gets a generated one based on the type id. A given name is passed through
		// uniqueName, so duplicates come back changed.
		String name = object.getName ();
		if (name == null) {
			name = registry.nextName (object.getTypeId ());
			// set name property
			object.setName (name);
		} else {
			name = registry.uniqueName (name);
			object.setName (name);
		}
		// make object known to the context
		registry.register (object, object.getName ());
	}
	
	/* read machinery: parser methods */
	
	/**
	 * Creates a data (member) type description and parses its members and
	 * members' attributes. This method processes one unique type specification
	 * element.
	 * 
	 * @param context the context to read from
	 * @return created and filled object representation
	 * @throws XMLException on parsing error and invalid type
	 */
	private DataType readType (IUnmarshallingContext context)
		throws XMLException {

		DataType object = null;
		if (context.isAt (null, "datatype")) {
			// prepare data type object
			String typeId = context.attributeText (null, "id", null);
			String name = context.attributeText (null, "name", null);
			object = new CompositeType (typeId, name);
			// The composite is named and registered before its members are read, so it is known to
			// the registry ahead of its children.
			prepare (object);
			// set default
			try {
				// A missing attribute passes null. A ValueException leaves the type without a
				// default.
				object.setDefault ((Object) context.attributeText (null, "default", null));
			} catch (ValueException e) {
				// no default present
			}
			// read members
			context.parsePastStartTag (null, "datatype");
			// Each child element is read recursively. A null result is only returned at an end tag
			// and is skipped.
			while (!context.isEnd ()) {
				{
					// parse a unique member using this recursive method
					DataType member = readType (context);
					if (member != null)
						((CompositeType) object).addType (
							member.getName (), member);
				}
			}
			context.parsePastEndTag (null, "datatype");
			
		} else if (!context.isEnd ()) {
			// read field type
			String typeName = context.getElementName ();
			// prepare data type object
			String typeId = context.attributeText (null, "id", null);
			String name = context.attributeText (null, "name", null);
			// create an array or a scalar type
			int dimension = context.attributeInt (null, "dimension", 0);
			// create the field
			object = TypeRegistry.createType (typeName, name, typeId, dimension);
			// check result
			if (object == null) {
				// unknown type
				throw new XMLException ("Unknown type found: " + typeName);
			}
			// set default
			try {
				// Types with dimension 2 or more take their default from nested field elements,
				// not from this attribute.
				if (dimension < 2)
					object.setDefault ((Object) context.attributeText (null, "default", null));
			} catch (ValueException e) {
				// no default
			}
			prepare (object);
			// read the member into a parsable
			context.parsePastStartTag (null, typeName);
			// handle compound data
			if (context.isAt (null, "default")) {
				if (dimension > 1) {
					context.parsePastStartTag (null, "default");
					// Each index must lie in 0..dimension-1, or the store throws. Unlisted indices
					// stay null. Example: dimension 3 with fields at index 0 and 2 gives {v0,
					// null, v2}.
					Object defaultValue[] = new Object[dimension];
					while (!context.isEnd ()) {
						if (context.isAt (null, "field")) {
							int index = context.attributeInt (null, "index");
							String fieldValue = context.attributeText (null, "value");
							defaultValue[index] = fieldValue;
							context.parsePastEndTag (null, "field");
						}
						else {
							// Other content is consumed here so the loop keeps advancing.
							CompatibilityTools.buildString (context);
						}
					}
					try {
						// assign default to member
						object.setDefault (defaultValue);
	
					} catch (ValueException e) {
						e.printStackTrace ();
					}
				}
				context.parsePastEndTag (null, "default");
			}
			if (context.isAt (null, "aliastable")) {
				if (object instanceof AliasedType) {
					AliasedType member = (AliasedType) object;
					context.parsePastStartTag (null, "aliastable");
					{
						// The alias table is created once and then reused, so aliases from
						// repeated elements accumulate.
						AliasTable table = member.aliasTable;
						if (table == null) {
							table = member.createAliasTable ();
							member.aliasTable = table;
						}
						while (!context.isEnd ()) {
							if (context.isAt (null, "field")) {
								// parse alias and value of the field
								String fieldAlias = context.attributeText (null, "alias");
								String aliasValue = context.attributeText (null, "value");
								// Arguments are passed as value first, then alias.
								table.addAlias (aliasValue, fieldAlias);
								context.parsePastEndTag (null, "field");
							}
							else {
								CompatibilityTools.buildString (context);
							}
						}
					}
				}
				context.parsePastEndTag (null, "aliastable");
			}
			
			// get editor for this data type and parse element into its
			// data type representation
			ObjectParser editor = EditorFactory2.createEditor (object);
			if (editor != null) {
				editor.parseInto (object, context);
			}

			// parse to end of data member's tree element
			context.parsePastEndTag (null, typeName);
		}
		// Null only when called at an end tag.
		return object;
	}

}
