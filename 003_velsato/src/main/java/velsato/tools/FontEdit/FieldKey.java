package velsato.tools.FontEdit;

import java.util.Arrays;
import java.util.HashMap;

import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * Key that identifies a field by its owning type, name, argument
 * names and restriction.
 */
public final class FieldKey implements ConfigurableEntity
{
	/**
	 * The signature details of the field.
	 */
	private MethodSignature2 details;
	/**
	 * The file loader used to build the restriction.
	 */
	private FileLoader owner;
	/**
	 * The class information of the entity that this key is for.
	 */
	private JavaClass type;

	static
	{
		ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.domain.java");
		new HashMap();
	}
	
	public FieldKey(FileLoader loader, MethodSignature2 details, JavaClass type)
	{
		this.owner = loader; 
		this.details =  details; 
		this.type = type;
	}

	/**
	 * Delegates to the signature details.
	 */
	public final boolean isReadOnly()
	{
		return details.isPublic();
	}
	
	/**
	 * Description and field name are equivalent.
	 */
	private String getName()
	{
		// The description serves as the name in equals.
		return details.describe();
	}

	/**
	 * Returns the argument names of the signature.
	 */
	private String[] getArgumentNames()
	{
		return details.getArgumentNames();
	}
	
	/**
	 * The restriction, created lazily from the return type.
	 */
	private TypeSignature restriction;
	
	/**
	 * The return type can be undefined in which case the 
	 * method returns null.
	 */
	private TypeSignature getRestriction()
	{
		// The restriction is built once and then cached. While returnType is null it stays null
		// and is checked again on each call.
		if (restriction == null && details.returnType != null)
		{
			restriction = new TypeSignature(owner, details.returnType);
		}
		return restriction;
	}
	
	/**
	 * Two field keys are equal if their containing types, names,
	 * argument names and restrictions are equal.
	 */
	@Override
	public final boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		if (other instanceof FieldKey)
		{
			FieldKey that = (FieldKey) other;
			// Argument names are compared element by element, in order.
			if (type.equals(that.type)
					&& that.getName().equals(getName())
					&& Arrays.asList(getArgumentNames()).equals(Arrays.asList(that.getArgumentNames())))
			{
				// Compare restrictions
				if (getRestriction() == null)
				{
					// Two undefined restrictions count as equal.
					return that.getRestriction() == null;
				}
				else if (getRestriction().equals(that.getRestriction()))
				{
					return true;
				}
			}
		}
		return false;
	}	
	
	/**
	 * Hash code over the containing type, name and argument names,
	 * consistent with equals.
	 */
	@Override
	public final int hashCode()
	{
		int result = type.hashCode();
		result = 31 * result + getName().hashCode();
		result = 31 * result + Arrays.hashCode(getArgumentNames());
		return result;
	}
	
	/**
	 * Delegates to the signature details.
	 */
	public final boolean isHidden()
	{
		return details.isHidden();
	}
	
	@Override
	public final String toString()
	{
		return details.toString();
	}
}
