package velsato.util.description;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Text based description that can be read by humans.
 * This description might be available in different languages therefore the keys are Locale objects.
 */
public class Description
	extends HashMap
{
	private static final long serialVersionUID = 1L;

	public List getUsedLocales()
	{
		Set s = keySet();
		Iterator it = s.iterator();
		List list = new ArrayList();
		while (it.hasNext()) list.add(it.next());
		return list;
	}

	public String get(Locale locale)
	{
		String s;
		// A null locale stands for the language of the default locale only, for example "en" for a
		// default of en_US.
		if (locale == null)
			locale = new Locale(Locale.getDefault().getLanguage());
		s = (String) super.get(locale);
		// If there is no entry for the locale, the English entry is used. Null is returned only if
		// that is missing too.
		if (s == null)
			s = (String) super.get(new Locale("en"));
		return s;
	}

	public String get()
	{
		return get((Locale) null);
	}

	public String put(Locale locale, String value)
	{
		if (locale == null)
			locale = new Locale(Locale.getDefault().getLanguage());
		return (String) super.put(locale, value);
	}

	/**
	 * Generic map puts go through the typed put. A key that is not a Locale, or a value that is
	 * not a String, throws ClassCastException.
	 */
	public Object put(Object locale, Object value)
	{
		return put((Locale) locale, (String) value);
	}
}
