package velsato.util.description;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * XML mapper for description entries.
 */
public class DescriptionMapper
{
	/**
	 * XML element for a description tag.
	 */
	public static final String XML_ELEMENT_DESCRIPTION = "description";

	private static final String XML_ELEMENT_LOCALE = "locale";
	private static final String XML_ATTR_LANGUAGE = "language";
	private static final String XML_ATTR_COUNTRY = "country";
	private static final String XML_ATTR_VARIANT = "variant";

	/**
	 * This language is used when the locale element has no language attribute or an empty one.
	 */
	private static final String DEFAULT_LANGUAGE = "en";
	
	/**
	 * Constructor that takes a namespace URI and index that should be used
	 * in the XML file when generating the elements.
	 * @param namespaceUri - namespace URI used in the XML file for this mapper.
	 * @param namespaceIndex - namespace index used in the XML file for this mapper.
	 */
	public DescriptionMapper(String namespaceUri, int namespaceIndex)
	{
		uri = namespaceUri;
		this.namespaceIndex = namespaceIndex;
	}
	
	/**
	 * Constructor that takes no XML namespace URI nor index.
	 */
	public DescriptionMapper()
	{
		this(null, 0);
	}
	
	/**
	 * Marshal the description object.
	 * @param object - Description object.
	 * @param ctx - Marshalling context.
	 * @throws XMLException
	 */
	public void marshal(Description object, IMarshallingContext ctx)
		throws XMLException
	{
		ctx.startTagAttributes(namespaceIndex, XML_ELEMENT_DESCRIPTION);
		ctx.closeStartContent();
		
		Set keySet = object.entrySet();
		Iterator it = keySet.iterator();				

		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			
			// Start the locale XML entry and put all
			// attributes that are necessary for the locale.
			Locale locale = (Locale) entry.getKey();
			ctx.startTagAttributes(namespaceIndex, XML_ELEMENT_LOCALE);
			
			if (locale != null)
			{
				String language, country, variant;
				
				language = locale.getLanguage();
				country = locale.getCountry();
				variant = locale.getVariant();
				
				if (language != null)
					ctx.attribute(namespaceIndex, XML_ATTR_LANGUAGE, language);
				
				// Country and variant are written only when they are non-empty. Unmarshalling then
				// rebuilds the locale from whichever attributes are present.
				if ((country != null) && (country.length() != 0))
					ctx.attribute(namespaceIndex, XML_ATTR_COUNTRY, country);
	
				if ((variant != null) && (variant.length() != 0))
					ctx.attribute(namespaceIndex, XML_ATTR_VARIANT, variant);				
			}
	
			// The start tag must be closed before the text is written, because after that no more
			// attributes can be added.
			ctx.closeStartContent();
			
			// Write the description between the locale tags.
			ctx.writeCData((String) entry.getValue());
			ctx.endTag(namespaceIndex, XML_ELEMENT_LOCALE);		
		}
	
		ctx.endTag(namespaceIndex, XML_ELEMENT_DESCRIPTION);
	}
	
	/**
	 * Unmarshal the description object.
	 * @param description - Description to unmarshal to. If this object is null, then a new Description object will be created.
	 * @param ctx - Unmarshalling context.
	 * @return filled Description object.
	 * @throws XMLException
	 */

	public Description unmarshal(Description description, IUnmarshallingContext ctx)
		throws XMLException
	{
		if (description == null)
			description = new Description();
		
		if (!ctx.isAt(uri, XML_ELEMENT_DESCRIPTION))
			ctx.throwStartTagNameError(uri, XML_ELEMENT_DESCRIPTION);

		// Parse the description tag.
		ctx.parsePastStartTag(uri, XML_ELEMENT_DESCRIPTION);

		// Read in all description entries.
		while (ctx.isAt(uri, XML_ELEMENT_LOCALE))
		{
			// A missing or empty language falls back to "en".
			String language = ctx.attributeText(uri, XML_ATTR_LANGUAGE, DEFAULT_LANGUAGE);
			if (language.length() == 0)
				language = DEFAULT_LANGUAGE;
			
			// The attributes are read before parsePastStartTag, while the context is still at the
			// locale start tag.
			String country = ctx.attributeText(uri, XML_ATTR_COUNTRY, null);
			String variant = ctx.attributeText(uri, XML_ATTR_VARIANT, null);
					
			// Parse the locale tag.
			ctx.parsePastStartTag(uri, XML_ELEMENT_LOCALE);

			Locale locale;
			// The variant is used only when a country is present as well.
			if (country == null)
				locale = new Locale(language);
			else if (variant == null)
				locale = new Locale(language, country);
			else
				locale = new Locale(language, country, variant);

			// The text is trimmed, so whitespace around the written CDATA does not survive a round
			// trip. A repeated locale overwrites the earlier entry.
			String descriptionForLocale = ctx.accumulateText().trim();
			
			// Put the tag to the description object.
			description.put(locale, descriptionForLocale);

			// Parse the locale end tag.
			ctx.parsePastEndTag(uri, XML_ELEMENT_LOCALE);
		}

		// Parse the description end tag.
		ctx.parsePastEndTag(uri, XML_ELEMENT_DESCRIPTION);

		return description;
	}
	
	private int namespaceIndex;
	private String uri;
}
