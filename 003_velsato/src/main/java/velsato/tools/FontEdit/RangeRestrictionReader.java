/*
 * Reads the restriction children of an element into the DoubleType it is given and returns that
 * same object. A choice child adds a value to an ObjectCollection, which is set on the type after
 * the loop. A range child gathers its r sections into a RangeRestriction, which is set as soon as
 * that range ends. Once a result of one kind exists, a child of the other kind throws. Any other
 * child is consumed through CompatibilityTools.buildString, and sections or restrictions the type
 * rejects are dropped without notice.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class RangeRestrictionReader implements ObjectUnmarshaller
{
    /** Fill the restriction. */
    public final Object unmarshal(Object restrictedTyp, IUnmarshallingContext context)
        throws XMLException
    {
            DoubleType doub;
            // Anything other than a DoubleType is refused before any content is read.
            if (restrictedTyp instanceof DoubleType)
            {
                doub = (DoubleType) restrictedTyp;
            }
            else
            {
                throw new XMLException("Invalid object type for marshaller");
            }
            
            Object result = null;
            while (!context.isEnd())
            {
                // The first choice creates the collection and later choices add to it; if a range
                // came first, result is a RangeRestriction and this choice throws.
                if (context.isAt(null, "choice"))
                {
                    if (result == null)
                    {
                        result = new ObjectCollection();
                    }
                    if (result instanceof ObjectCollection)
                    {
                        ObjectCollection coll = (ObjectCollection) result;
                        String description = context.attributeText(null, "name", null);
                        double that = context.attributeDouble(null, "value");
                        // Without a name, the value attribute is stored. With a name, the registry
                        // maps it to a Number and that double is stored instead; with no registry,
                        // the choice adds nothing.
                        if (description == null)
                        {
                            coll.addItem(that);
                        }
                        else
                        {
                            NameRegistry translator = doub.registry;
                            if (translator != null)
                            {
                                coll.addItem(((Number) translator.objectFor(description)).doubleValue());
                            }
                        }
                    }
                    else
                    {
                        throw new XMLException("No multiple restrictions allowed!");
                    }

                    // Moving past the end tag advances the loop to the next sibling.
                    context.parsePastEndTag(null, "choice");
                }
                else if (context.isAt(null, "range"))
                {
                    if (result == null)
                    {
                        result = new RangeRestriction();
                    }
                    if (result instanceof RangeRestriction)
                    {
                        RangeRestriction rangeResult = (RangeRestriction) result;
                        context.attributeBoolean(null, "circular", false);
                        // The start tag is passed only after its attributes are read, so the inner
                        // loop sees the r children.
                        context.parsePastStartTag(null, "range");

                        while (!context.isEnd())
                        {
                            if (context.isAt(null, "r"))
                            {
                                // Missing attributes fall back to defaults: min and max to these
                                // wide bounds, step to 1.0 and stepbase to 0.0.
                                double min = context.attributeDouble(null, "min", 
                                    -9.223372036854776E18);
                                double max = context.attributeDouble(null, "max",
                                    9.223372036854776E18);
                                double step = context.attributeDouble(null, "step",
                                    1.0);
                                double stepBase = context.attributeDouble(null, "stepbase", 0.0);
                                // A PointException rejects only this section; the r elements after
                                // it are still read.
                                try
                                {
                                    rangeResult.add(Double.valueOf(min), Double.valueOf(max), Double.valueOf(step), Double.valueOf(stepBase));
                                }
                                catch (PointException e)
                                {
                                    // A rejected section is skipped
                                }
                                context.parsePastEndTag(null, "r");
                            }
                            else
                            {
                                CompatibilityTools.buildString(context);
                            }
                        }
                        
                        try
                        {
                            // The range is set once its children are read; a later range element
                            // reuses this same RangeRestriction, adds its sections and sets it
                            // again.
                            doub.setRestriction(rangeResult);
                        }
                        catch (ValidationException e)
                        {
                            // A rejected restriction is ignored
                        }
                        context.parsePastEndTag(null, "range");
                    }
                    else
                    {
                        throw new XMLException("No multiple restrictions allowed!");
                    }
                }
                else
                {
                    // Unrecognized children are consumed so that the loop can continue.
                    CompatibilityTools.buildString(context);
                }
            }
            // The choices are set once, after the last one has been added. A rejected
            // restriction is ignored.
            if (result instanceof ObjectCollection)
            {
                try
                {
                    doub.setRestriction((ObjectCollection) result);
                }
                catch (ValidationException e)
                {
                }
            }
        
        // The input object is returned, carrying the restriction if the type accepted one.
        return restrictedTyp;
    }
    
}
