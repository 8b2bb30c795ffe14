/*
 * Reads a description element into a LocalizedMap. Each nested locale element becomes one entry,
 * keyed by a Locale built from its language, country and variant attributes, with the element text
 * trimmed. Reading stops at the first following element that is not a locale, and then the
 * description end tag must follow.
 */
package velsato.tools.PictureEdit;

import java.util.Locale;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * XML unmarshaller of a description.
 */
public final class DescriptionUnmarshaller {

	private String namespace;

	/**
	 * Creates default unmarshaller.
	 */
	public DescriptionUnmarshaller() {
		// Uses the null namespace.
		this(null, 0);
	}

	/**
	 * Initializes unmarshaller with given namespace.
	 */
	public DescriptionUnmarshaller(final String namespace,
			final int elementId) {
		this.namespace = namespace;
	}

	public final LocalizedMap unmarshal(LocalizedMap ans,
			final IUnmarshallingContext context) throws XMLException {

		// When a map is passed in, entries are added to it, so several descriptions can be merged
		// into one map.
		if (ans == null) {
			ans = new LocalizedMap();
		}

		// Get the tree into position.
		if (!context.isAt(namespace, "description"))
			context.throwStartTagNameError(namespace, "description");
		context.parsePastStartTag(namespace, "description");

		// Read all locale entries.
		while (context.isAt(namespace, "locale")) {
			// The language falls back to "en" both when the attribute is missing and when it is
			// empty.
			String language = context.attributeText(namespace, "language",
					"en");
			if (language.length() == 0)
				language = "en";
			String country = context.attributeText(namespace, "country", null);
			String variant = context.attributeText(namespace, "variant", null);

			context.parsePastStartTag(namespace, "locale");

			Locale locale;
			// A variant is used only together with a country; a variant without a country gives a
			// locale built from the language alone.
			if (country == null)
				locale = new Locale(language);
			else if (variant == null)
				locale = new Locale(language, country);
			else
				locale = new Locale(language, country, variant);
			ans.putLocalized(locale, context.accumulateText().trim());
			context.parsePastEndTag(namespace, "locale");

		}

		context.parsePastEndTag(namespace, "description");
		return ans;
	}
}
