/*
 * Describes one parameter of a method for the editor by wrapping a MethodRef together with a
 * JavaClassNode key and a ContentWriter, passing availability, editability and its text on to the
 * method info. Two descriptors are equal when key, name, choice list and restriction all match;
 * the restriction is built lazily as a ParamType on first comparison. The hash combines the key's
 * qualified name, the name and the choices, leaving the restriction out.
 */
package velsato.tools.MelodyEdit;

import java.util.Arrays;
import java.util.HashMap;

import velsato.util.resource.ImageStreamLoaderFactory;


public final class ParameterDescriptor implements ScriptElement
{
	private ContentWriter provider;
	private MethodRef info;
	private JavaClassNode key;

	private ParamType cachedRestriction;

	static
	{
		ImageStreamLoaderFactory.getImageStreamLoader( "velsato.util.domain.java" );
		new HashMap<>();
	}


	public ParameterDescriptor( ContentWriter provider, MethodRef info, JavaClassNode key )
	{
		this.provider = provider;
		this.info = info;
		this.key = key;
	}


	public final boolean isAvailable()
	{
		return info.isAvailable();
	}

	private String getName()
	{
		return info.getName();
	}

	private String[] getChoices()
	{
		return info.getChoices();
	}

	// created lazily, only when the method info carries a restriction
	private ParamType getRestriction()
	{
		if ( null == cachedRestriction && info.restriction != null )
			cachedRestriction = new ParamType( provider, info.restriction );

		return cachedRestriction;
	}

	@Override
	public final boolean equals( Object o )
	{
		if ( o == this ) return true;

		if ( o instanceof ParameterDescriptor )
		{
			ParameterDescriptor other = (ParameterDescriptor)o;

			// Choices are compared as lists, so order matters and elements are matched with
			// equals.
			if ( key.equals( other.key ) &&
					other.getName().equals( getName() ) &&
					Arrays.asList( getChoices() ).equals( Arrays.asList( other.getChoices() ) ) )
			{
				// Checked only after the cheaper fields match; two missing restrictions are equal,
				// otherwise ParamType.equals decides.
				if ( getRestriction() == null )
				{
					return ( other.getRestriction() == null );
				}
				else return getRestriction().equals( other.getRestriction() );
			}
		}

		return false;
	}

	@Override
	public final int hashCode()
	{
		// Usual 31-multiplier combination; descriptors differing only in restriction share a hash,
		// which equals permits.
		int result = key.getQualifiedName().hashCode();
		result = 31 * result + getName().hashCode();
		result = 31 * result + Arrays.hashCode( getChoices() );
		return result;
	}

	public final boolean isEditable()
	{
		return info.isEditable();
	}

	@Override
	public final String toString()
	{
		return info.toString();
	}

}
