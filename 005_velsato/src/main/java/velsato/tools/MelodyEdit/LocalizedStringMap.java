package velsato.tools.MelodyEdit;

final
public 
class LocalizedStringMap
extends java.util.HashMap
{

	private static final long serialVersionUID = 1L;

	/**
	 * A null locale becomes the default language without country, e.g. a default of en_US gives
	 * en.
	 */
	public final String putLocalized(java.util.Locale locale, String value) {
		if(locale == null) {
			locale = new java.util.Locale(java.util.Locale.getDefault().getLanguage());
		}
		return (String) super.put(locale, value);
	}

	// routes every put through putLocalized so a null key maps to the default language
	@Override
	public final Object put(Object key, Object value) {
		// A key that is not a Locale or a value that is not a String throws ClassCastException.
		return putLocalized((java.util.Locale) key, (String) value);
	}
    
}
