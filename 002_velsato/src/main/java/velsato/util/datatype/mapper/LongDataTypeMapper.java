/*
 * Reads and writes a LongDataType's restriction as XML. marshal emits either a flat run of empty
 * choice elements, one per allowed long value with an optional alias name, or a single range
 * element whose r children each describe one range. unmarshal walks the children of the current
 * element until that element's end, creating the restriction from the first choice or range
 * element it meets. Ranges are set on the type as each range element finishes, choices once the
 * whole loop is done, and unknown elements are skipped.
 */
package velsato.util.datatype.mapper;

import java.util.List;

import velsato.editor.XmlUtils;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.LongChoiceRestriction;
import velsato.util.datatype.restrictions.LongRangeRestriction;
import velsato.util.datatype.types.LongDataType;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Keeps no instance state apart from its constants, so any number of calls can share one instance.
 */
public class LongDataTypeMapper implements IDataTypeMapper {

	/**
	 * Element names upon marshalling
	 */
	public static final String RANGE_ELEMENT_NAME = "range";

	/**
	 * Nested inside range; each r holds the four numbers of one range as attributes.
	 */
	public static final String R_ELEMENT_NAME = "r";
	public static final String VALUE_ATTRIBUTE_NAME = "value";
	public static final String CHOICE_ELEMENT_NAME = "choice";
	/**
	 * Name of the attribute to give a name to a choice
	 */
	public static final String NAME_ATTRIBUTE_NAME = "name";

	public static final String MIN_ATTRIBUTE_NAME = "min";
	public static final String MAX_ATTRIBUTE_NAME = "max";

	public static final String STEP_ATTRIBUTE_NAME = "step";
	public static final String STEPBASE_ATTRIBUTE_NAME = "stepbase";
	public static final String CIRCULAR_ATTRIBUTE_NAME = "circular";

	/**
	 * Non-LongDataType input, null included, throws XMLException. A missing restriction, or one
	 * that is neither a ChoiceRestriction nor a LongRangeRestriction, writes nothing.
	 */
	@Override
	public void marshal(Object o, IMarshallingContext context)
	    throws XMLException {
	    if(!(o instanceof LongDataType)) {
		throw new XMLException("Invalid object type for marshaller");
	    }

	    LongDataType restriction = (LongDataType)o;

	    IRestriction r = restriction.getRestriction();
	    if (r != null) {
		if (r instanceof ChoiceRestriction) {
		    ChoiceRestriction cr = (ChoiceRestriction)r;

		    List<Long> choices = cr.getChoices();
		    for (long value : choices) {
			context.startTagAttributes(0, CHOICE_ELEMENT_NAME);

			String name;
			// try to find out the name for the choice
			AbstractAliasTable aliasTable = restriction.getAliasTable();
			// if no alias table exists, use the value as name
			if (aliasTable == null) {
			    name = String.valueOf(value);
			} else {
			    name = restriction.getAliasTable().getAliasByValue(value);
			}
			// if the name is not identical to the value, store the name attribute
			if (!name.equals(String.valueOf(value))) {
			    // This is reached only when the alias differs from the number's text. Value 3
			    // aliased as "three" is written with name="three" and value="3"; without an alias
			    // table only value="3" is stored.
			    context.attribute(0, NAME_ATTRIBUTE_NAME, name);
			}
			// String concatenation of a long gives the same decimal text as String.valueOf, so the
			// value written here matches the name comparison above.
			context.attribute(0, VALUE_ATTRIBUTE_NAME, "" + value);
			context.closeStartEmpty();
		    }
		} else if (r instanceof LongRangeRestriction) {
		    LongRangeRestriction rr = (LongRangeRestriction)r;
		    // store <range>
		    context.startTagAttributes(0, RANGE_ELEMENT_NAME);
		    if (rr.isCircular()) {
			context.attribute(0, CIRCULAR_ATTRIBUTE_NAME, true);
		    }
		    // Opened for content so the r children can follow; the endTag after the loop closes
		    // it.
		    context.closeStartContent();
		    
		    List<long[]> ranges = rr.getRanges();
		    for (long[] range : ranges) {
			// build up a <r> tag
			context.startTagAttributes(0, R_ELEMENT_NAME);
			// Array positions 0 to 3 map to min, max, step and stepbase, the same names unmarshal
			// reads back.
			context.attribute(0, MIN_ATTRIBUTE_NAME, Long.valueOf(range[0]));
			context.attribute(0, MAX_ATTRIBUTE_NAME, Long.valueOf(range[1]));
			context.attribute(0, STEP_ATTRIBUTE_NAME, Long.valueOf(range[2]));
			context.attribute(0, STEPBASE_ATTRIBUTE_NAME, Long.valueOf(range[3]));
			context.closeStartEmpty();
		    }
		    // finally write the end tag
		    context.endTag(0, RANGE_ELEMENT_NAME);
		}
	    }
	}

	/**
	 * Fills in and returns the given LongDataType. The context must be among the children of the
	 * restriction's element, since the loop ends at that element's end tag.
	 */
	@Override
	public Object unmarshal(Object o, IUnmarshallingContext context)
	    throws XMLException {
	    if(!(o instanceof LongDataType)) {
		throw new XMLException("Invalid object type for marshaller");
	    }

	    LongDataType restriction = (LongDataType)o;

	    IRestriction r = null;
	    while (!context.isEnd()) {
		if (context.isAt(null, CHOICE_ELEMENT_NAME)) {
		    if (r == null) {
			// Only the first recognised element creates r, so a later element of a different kind
			// falls into an XMLException branch.
			r = new LongChoiceRestriction();
		    }
		    if (r instanceof ChoiceRestriction) {
			ChoiceRestriction cr = (ChoiceRestriction)r;
			
			String name = context.attributeText(null, NAME_ATTRIBUTE_NAME, null);
			long value = context.attributeLong(null, VALUE_ATTRIBUTE_NAME);
			if (name == null) {
			    cr.addChoice(value);
			} else {
			    AbstractAliasTable aliasTable = restriction.getAliasTable();
			    if (aliasTable != null) {
				// For a named choice the value comes from the alias table rather than the value
				// attribute, and with no alias table the choice is not added. A mapped value that
				// is not a Number makes the cast throw ClassCastException.
				cr.addChoice(((Number)aliasTable.getValueByAlias(name)).longValue());
			    }
			}
		    } else {
			throw new XMLException("No multiple restrictions allowed!");
		    }
		    context.parsePastEndTag(null, CHOICE_ELEMENT_NAME);		
		} else if (context.isAt(null, RANGE_ELEMENT_NAME)) {
		    if (r == null) {
			r = new LongRangeRestriction();
		    }
		    if (r instanceof LongRangeRestriction) {
			LongRangeRestriction rr = (LongRangeRestriction)r;
			
			// Read before parsePastStartTag, while the context is still at the range start tag.
			rr.setCircular(context.attributeBoolean(null, CIRCULAR_ATTRIBUTE_NAME, false));
			
			// parse into range restriction
			context.parsePastStartTag(null,RANGE_ELEMENT_NAME);
			while (!context.isEnd()) {
			    if (context.isAt(null, R_ELEMENT_NAME)) {
				// get all attributes
				long min = context.attributeLong(null, MIN_ATTRIBUTE_NAME, Long.MIN_VALUE);
				long max = context.attributeLong(null, MAX_ATTRIBUTE_NAME, Long.MAX_VALUE);
				long step = context.attributeLong(null, STEP_ATTRIBUTE_NAME, 1);	
				long stepbase = context.attributeLong(null, STEPBASE_ATTRIBUTE_NAME, 0);
				try {
				    // On InvalidRestrictionException only this range is left out, and reading goes
				    // on with the next r element.
				    rr.addRange(min, max, step, stepbase);
				} catch (InvalidRestrictionException ire) {
				    // ignore invalid ranges
				}
				// parse <r> till it's end
				context.parsePastEndTag(null, R_ELEMENT_NAME);
			    } else {
				// skip anything else
				XmlUtils.readContent(context);
			    }
			}
			// Set once for each range element; an UnsupportedRestrictionException is caught and
			// ignored.
			try {
			    restriction.setRestriction(rr);
			} catch (UnsupportedRestrictionException e) {
			}
			// parse over range till it's end
			context.parsePastEndTag(null, RANGE_ELEMENT_NAME);
	                
		    } else {
			throw new XMLException("No multiple restrictions allowed!");
		    }
		} else {
		    // skip anything else
		    XmlUtils.readContent(context);
		}
	    }
	    // Runs only after the loop, so every choice element has been added before the restriction
	    // is set.
	    if (r instanceof ChoiceRestriction) {
		try {
		    // If the type does not support a choice restriction, the restriction is not applied.
		    restriction.setRestriction(r);
		} catch (UnsupportedRestrictionException e) {
		}
	    }
	    // The result is the same object that was passed in.
	    return o;
	}
}
