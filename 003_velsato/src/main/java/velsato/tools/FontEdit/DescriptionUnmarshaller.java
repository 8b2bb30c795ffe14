package velsato.tools.FontEdit;

import java.util.Locale;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * DescriptionUnmarshaller unmarshals an xml description.
 */
public final class DescriptionUnmarshaller
{

    private String tagName;

    /** Public constructor for new created unmarshaller. */
    public DescriptionUnmarshaller()
    {
        // The null namespace is passed unchanged to every tag match.
        this( null, 0 );
    }

    /**
     * Public constructor for specified namespace.
     * 
     * @param tagName namespace of the description tags
     */
    public DescriptionUnmarshaller( String tagName, int flags )
    {
        this.tagName = tagName;
    }

    /**
     * Parses the xml description.
     * 
     * @param strings LocalizedStrings
     * @param uc IUnmarshallingContext
     * @return resolved LocalizedStrings.
     * @throws XMLException if unable to parse object.
     */
    public final LocalizedStrings parseDescription(
            LocalizedStrings strings, IUnmarshallingContext uc )
            throws XMLException
    {
        // A null argument starts a new collection. Otherwise entries are added to the given one.
        if (strings == null) {
            strings = new LocalizedStrings();
        }

        if (!uc.isAt( tagName, "description" )) { // NOI18N
            uc.throwStartTagNameError( tagName, "description" ); // NOI18N
        }

        uc.parsePastStartTag( tagName, "description" ); // NOI18N
        // Zero or more locale elements are allowed, and each one adds one localized entry.
        while (uc.isAt( tagName, "locale" )) { // NOI18N
            // A missing or empty language defaults to "en".
            String language = uc.attributeText( tagName, "language", "en" ); // NOI18N
            if (language.length() == 0) {
                language = "en";
            }
            String country = uc.attributeText( tagName, "country", null ); // NOI18N
            String variant = uc.attributeText( tagName, "variant", null ); // NOI18N
            // The attributes must be read before moving past the start tag.
            uc.parsePastStartTag( tagName, "locale" ); // NOI18N
            Locale locale;
            // The variant is used only when a country is also present.
            if (country == null) {
                locale = new Locale( language );
            } else if (variant == null) {
                locale = new Locale( language, country );
            } else {
                locale = new Locale( language, country, variant );
            }
            // Surrounding whitespace is trimmed from the text before it is stored.
            strings.putLocalized( locale, uc.accumulateText().trim() );
            uc.parsePastEndTag( tagName, "locale" ); // NOI18N
        }
        uc.parsePastEndTag( tagName, "description" ); // NOI18N
        return strings;
    }
}
