/*
 * Turns the child elements of an XML node into a value restriction for a LongDataType property and
 * hands it to that property. "choice" children collect long values into an ObjectCollection, and
 * "range" children collect min/max/step bounds into a SteppedRangeSet. The first kind seen fixes
 * the type. Any other content is skipped, and the object passed in is returned.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Unmarshals a restriction.
 */
public final class RestrictionUnmarshaller implements ObjectMarshaller
{
	public Object unmarshal(
		final Object obj, 
		final IUnmarshallingContext ctx)
		throws XMLException
	{
		// Any object other than a LongDataType, including null, throws before anything is read.
		if (!(obj instanceof LongDataType))
		{
			throw new XMLException("Invalid object type for marshaller");
		}
		final LongDataType prop = (LongDataType) obj;
		Object restriction = null;

		while(!ctx.isEnd())
		{
			if (ctx.isAt(null, "choice"))
			{
				if (restriction == null)
				{
					restriction = new ObjectCollection();
				}
				
				// A "choice" that follows a "range" throws, because the restriction is already a
				// SteppedRangeSet.
				if (!(restriction instanceof ObjectCollection))
				{
					throw new XMLException("No multiple restrictions allowed!");
				}
				
				final ObjectCollection collection = (ObjectCollection) restriction;
				
				final String designator = ctx.attributeText(null, "name", null);
				final long value = ctx.attributeLong(null, "value");
				
				// Without a name, the value attribute is used. With a name, the long comes from
				// the property's formatter, and the choice is dropped if the property has no
				// formatter.
				if (designator == null)
				{
					collection.addItem(value);
				}
				else
				{
					final ObjectNameMap choices 
						= prop.formatter;
					if (choices != null)
					{
						collection.addItem(
							((Number) choices.objectNamed(designator)).longValue());
					}
				}
				ctx.parsePastEndTag(null, "choice");
			}
			else if (ctx.isAt(null, "range"))
			{
				if (restriction == null)
				{
					restriction = new SteppedRangeSet();
				}
				
				if (!(restriction instanceof SteppedRangeSet))
				{
					throw new XMLException("No multiple restrictions allowed!");
				}
				
				final SteppedRangeSet ranges = (SteppedRangeSet) restriction;
				
				// the circular attribute is read but not used
				ctx.attributeBoolean(null, "circular", false);
				
				ctx.parsePastStartTag(null, "range");
				
				while (!ctx.isEnd())
				{
					if (ctx.isAt(null, "r"))
					{
						// Missing attributes fall back to defaults, so <r min="5"/> gives min 5,
						// max Long.MAX_VALUE, step 1 and stepbase 0.
						final long	min = ctx.attributeLong(null, "min", Long.MIN_VALUE),
								   	max = ctx.attributeLong(null, "max", Long.MAX_VALUE),
								   	step = ctx.attributeLong(null, "step", 1L),
								   	stepBase = ctx.attributeLong(null, "stepbase", 0L);
						
						try
						{
							// If addRange throws InvalidRangeException, that range is dropped and
							// reading goes on.
							ranges.addRange(
								Long.valueOf(min), 
								Long.valueOf(max), 
								Long.valueOf(step),
								Long.valueOf(stepBase));
						}
						catch (InvalidRangeException err)
						{
						}
						ctx.parsePastEndTag(null, "r");
					}
					else
					{
						// Content other than "r" is consumed so that the inner loop advances.
						CompatibilityTools.buildString(ctx);
					}
				}
				try
				{
					// The set is passed on after each range element, and a RestrictionException is
					// ignored.
					prop.read(ranges);
				}
				catch (RestrictionException err)
				{
					
				}
				ctx.parsePastEndTag(null, "range");
			}
			else
			{
				CompatibilityTools.buildString(ctx);
			}
		}
		// The choices are passed on once, after the last one has been added.
		if (restriction instanceof ObjectCollection)
		{
			try
			{
				prop.read((ObjectCollection) restriction);
			}
			catch (RestrictionException err)
			{
			}
		}
		
		return obj;
	}
}
