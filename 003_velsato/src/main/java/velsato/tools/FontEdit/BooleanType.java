package velsato.tools.FontEdit;

/**
 * Implementation of the boolean type.
 */
public class BooleanType extends BaseType
{
	/** 
	 * Default constructor.
	 */
	public BooleanType()
	{
	}
	
	/**
	 * Constructor that allows declarative setting of
	 * name, label and type.
	 */
	public BooleanType(String unmarshalledName, String name, int type)
	{
		init(unmarshalledName, name, type);
	}

    public static BooleanSetting createEditor() {
        BooleanSetting result = new BooleanSetting();
        return result;
    }

    @Override
    public final void reset()
	{	
	}
	
	/**
	 * Returns the default value false.
	 */
	@Override
	public final Object defaultValue()
	{
		return Boolean.FALSE;
	}
    
	/**
	 * Converts a string value to boolean using the Boolean static
	 * parse method, unless the registry knows the string.
	 */
	@Override
	public final Object parse(String content)
	  throws TypeException
	{
		Object obj;
		
		// A name known to the registry wins over plain boolean parsing.
		if ((registry != null) && ((obj = registry.objectFor(content)) != null))
		{
			return obj;
		}
		
		try
		{	
			// parseBoolean gives true only for "true", ignoring case; any other text, including
			// null, gives false.
			return Boolean.parseBoolean(content);
		}
		catch (NumberFormatException e)
		{
			throw new InvalidValueException("Not a boolean value: '" + content + "'");
		}
	}
	
	/**
	 * Returns the string representation of a boolean value.
	 * If the specified argument is not a non null java.lang.Boolean,
	 * a type exception is thrown.
	 */
	@Override
	public final String format(Object value)
	  throws TypeException
	{
		// The validate method will assert that value is not null.
		validate(value);
		// After validate, the value is known to be a non-null Boolean.
		return String.valueOf(((Boolean) value).booleanValue());
	}
	
	/**
	 * Boolean case of coercion.
	 * @return the value as a Boolean.
	 */
	@Override
	public final Object coerce(Object value)
	  throws TypeException
	{
        // A null value passes through unchanged, while a non-Boolean value throws
        // ClassCastException rather than TypeException.
        return (Boolean) value;
	}
	
	/**
	 * Boolean case of validation.
	 */
	@Override
	public final void validate(Object value)
	  throws TypeException
	{
		if (value == null || !(value instanceof Boolean))
		{
			throw new TypeException
				("Not a boolean value: " + typeName + " = " + value);
		}
	}

    /**
     * Rejects every restriction for this type.
     * @param restriction the rejected restriction.
     */
    public final void rejectRestriction
        (Restriction restriction)
          throws ValidationException
    {
        throw new ValidationException("Unsupported restriction: " + 
            restriction + ", for: " + typeName);
    }

    /** 
     * Returns a copy of the specified boolean value.
     */
    public final Object copyBoolean(Object value)
    {
		// The result is a distinct Boolean object with the same value; a null argument throws
		// NullPointerException.
		return new Boolean(((Boolean) value).booleanValue());
    }
     
    /**
     * This type never returns a null value. It returns false by
     * default instead.
     */
    @Override
    public final Object getValue() throws TypeException
    {
        Object value;
        // A missing value is reported as FALSE.
        if ((value = super.getValue()) == null)
        {
            return Boolean.FALSE;
        }
        else
        {
            return value;
        }
    }

    /**
     * Creates a handler for the boolean type.
     */
    @Override
    public final NameRegistry createHandler()
    {
        // Each call creates a new editor.
        return createEditor();
    }
}
