/*
 * A HashMap of strings keyed by Locale. Both put paths end in putLocalized, which stores a null
 * key under the default language.
 */
package velsato.tools.PictureEdit;

import java.util.HashMap;
import java.util.Locale;

/**
 * Map of strings keyed by locale.
 * 
 */
public final class LocalizedMap extends HashMap
{
	private static final long serialVersionUID = 1L;

	public final String putLocalized(Locale locale, String value)
	{
		if(locale == null)
			locale = new Locale(Locale.getDefault().getLanguage());
		return (String) super.put(locale, value);
	}
	
	@Override
	public final Object put(final Object locale, final Object value)
	{
		// Keys that are not a Locale, or values that are not a String, fail the cast.
		return putLocalized((Locale) locale, (String) value);
	}
}
