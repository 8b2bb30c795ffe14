/*
 * Reads restriction elements from XML into the DoubleType passed in, returning that same object.
 * It walks the children until the enclosing end: choice elements add values to a list restriction,
 * range elements gather their r sub-ranges into a RangeRestriction, and any other content goes to
 * CompatibilityTools.buildString. Only one kind of restriction may appear; the first choice or
 * range fixes the kind, and meeting the other kind raises XMLException. The range restriction is
 * applied when its element closes, the choice list only after the loop.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;


public final class RestrictionUnmarshaller2 implements ObjectParser
{
  public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
   throws XMLException
  {
	  // Any object other than a DoubleType, including null, is rejected.
	  if (!(obj instanceof DoubleType))
	   {
		  throw new XMLException("Invalid object type for marshaller");
	   }
	  
	  DoubleType dblDescriber = (DoubleType)obj;
	  // Stays null until the first choice or range; its runtime type then decides which element
	  // kind is accepted.
	  Object restr = null;
	  
	  while ( !ctx.isEnd() )
	  {
	   if ( ctx.isAt( null,"choice" ) )
	   {
	    if (restr==null) restr = new PlainRenderer();
	    
	    if (restr instanceof ItemList)
	    {
	     ItemList list = (ItemList)restr;

	     String display = ctx.attributeText(null,"name",null);
	     double value = ctx.attributeDouble(null,"value");

	     // named choices are resolved through the describer's alias table
	     if (display==null) list.add(value);
	     else
	     {
          AliasTable aliases;

	      if ((aliases = dblDescriber.aliases) != null) 
	      {
	       list.add(((Number)aliases.lookup(display)).doubleValue());
	      }
	     }
	     
	     ctx.parsePastEndTag(null,"choice");
	    }
	    else throw new XMLException("No multiple restrictions allowed!");
	   }
	   else if ( ctx.isAt( null , "range" ) )
	   {
	    if (restr==null) restr = new RangeRestriction();
	    
	    if (restr instanceof RangeRestriction)
	    {
	     RangeRestriction r = (RangeRestriction)restr;
	     
	     boolean bIsCircular = ctx.attributeBoolean(null,"circular",false);
	     
	     ctx.parsePastStartTag( null , "range" );
	     
	     while ( ctx.isEnd() == false )
	     {
	      double min,max,step,stepBase;
	      
	      if ( ctx.isAt( null , "r" ) == true )
	      {
	       // Missing bounds default to the long range limits as doubles, so an r with only min="0"
	       // max="10" gives 0 to 10 with step 1 and step base 0.
	       min  = ctx.attributeDouble( null , "min" , -9223372036854775808.0 );
	       max  = ctx.attributeDouble( null , "max" , +9223372036854775807.0 );
	       step = ctx.attributeDouble( null , "step"     , 1.0 );
	       stepBase = ctx.attributeDouble( null , "stepbase" , 0.0 );

           try
		   {
            // A sub-range that addRange rejects is skipped without error and parsing continues.
            r.addRange(min,max,step,stepBase);
		   }
           catch (DatatypeException de)
		   {
		   } 

           ctx.parsePastEndTag( null , "r" );	      
	      }
	      else CompatibilityTools.buildString(ctx);
	     }

         // An UnsupportedRestrictionException is ignored, leaving the describer's restriction
         // unchanged by this element.
         try {dblDescriber.setRestriction(r);} catch (UnsupportedRestrictionException e) {}
	     
	     ctx.parsePastEndTag(null,"range");
	    }
	    else
	     throw new XMLException("No multiple restrictions allowed!");
	   }
	   else CompatibilityTools.buildString(ctx);
	  }
	  
	  // Applied after the loop because further choice elements may follow anywhere among the
	  // children.
	  if (restr instanceof ItemList)
	  {
	   try {dblDescriber.setRestriction((ItemList)restr);} catch (UnsupportedRestrictionException e) {}
	  }
	  
	  return obj;
    }

}
