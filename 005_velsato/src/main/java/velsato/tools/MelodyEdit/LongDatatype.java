/*
 * Defines a long-valued data type. Text is parsed through an optional alias table or
 * Long.parseLong, defaults fall back to 0, and values must be Numbers with no fractional part.
 * Only LongRangeSet or DefaultItemList objects are accepted as restrictions.
 */
package velsato.tools.MelodyEdit;

public class LongDatatype extends AliasedType {
	
	  public LongDatatype()
	  {
		  super();
	  }
	  
	  public LongDatatype(String name, String generator, int level)
	  {
		  super();
		  this.init(name, generator, level);
	  }
	  
	  public final static LongAliasTable newFacets()
	  {
		  return new LongAliasTable();
	  }
	  
	  
	  /**
	   * Alias tables for this type are LongAliasTable instances from newFacets.
	   */
	  @Override
	  public final AliasTable createBuilder()
	  {
		  return newFacets();
	  }
	  
	  @Override
	  public final void resetValue()
	  {
	  }

	  /**
	   * Returns Long 0 when the inherited default is null, so this method never returns null.
	   */
	  @Override
	  public Object getDefaultOrNull() throws ValueException
	  {
	    Object ret;
	    if((ret = super.getDefaultOrNull()) == null) return Long.valueOf(0);
	    return ret;
	  }

	  @Override
	  public Object defaultValue()
	  {
	    return Long.valueOf(0);
	  }
	  
	  
	  /**
	   * Aliases are tried first: an alias resolving to the Number 2.7 yields 2 through longValue.
	   * Otherwise the text must parse as a long, so 12 gives 12 and 1.5 throws
	   * InvalidValueException.
	   */
	  @Override
	  public Object fromString(String str) throws ValueException
	  {
		 long ret;
		 Number num;
		  if(aliases != null)
		  { 
			  if( (num = (Number)aliases.resolve(str)) != null)
				  return Long.valueOf(num.longValue());
		  }
		  
		  try
		  {
			  ret = Long.parseLong(str);
		  }
		  catch(NumberFormatException n)
		  {
		    throw new InvalidValueException("Not a long value: '" + str + "'");
		  }

		  return Long.valueOf(ret);
	  }

	  /**
	   * Validates first, so a fractional or non-numeric value throws instead of being printed.
	   */
	  @Override
	  public final String formatValue(Object value) throws ValueException
	  {
	    checkValue(value);
	    return String.valueOf(value);
	  }

	  @Override
	  public Object toValueObject(Object value) throws ValueException
	  {
	    return  Long.valueOf(((Number)value).longValue()); 
	  }

	  /**
	   * A Number passes only when its long and double readings agree: Integer 5 and Double 5.0
	   * pass, Double 5.5 fails because 5 is not 5.5, and null fails.
	   */
	  @Override
	  public final void checkValue(Object value) throws ValueException
	  {
		  
	    if (value != null && value instanceof Number  && ((Number) value).longValue() == ((Number) value).doubleValue() )
	    {
	      return;
	    }
	    
	    throw new ValueException("Not a long value: "+this.name+" = "+ value);
	  }


		  /**
		   * Any other NumberSet raises UnsupportedRestrictionException naming the set and this
		   * type.
		   */
		  public final void load(NumberSet sset)
		    throws UnsupportedRestrictionException
		  {
		    if (sset instanceof LongRangeSet || sset instanceof DefaultItemList) {
		      restriction = sset;
		    } else {
		      throw new UnsupportedRestrictionException("Unsupported restriction: "
		          + sset + ", for: " + name);
		    }
		  }

		  /**
		   * Each factory replaces the current restriction and returns the new, empty one.
		   */
		  public final LongRangeSet newListRestriction() {
		    return (LongRangeSet) (restriction = new LongRangeSet());
		  }

		  public final DefaultItemList newRangeRestriction() {
		    return (DefaultItemList) (restriction = new DefaultItemList());
		  }

		  /**
		   * Expects a Long and returns a separate Long object with the same value.
		   */
		  public Object copyValue(Object value) {
		    Long val = ((Long) value).longValue();
		    return new Long(val);
		  }


}
