/*
 * Reads the restriction children of a string type element until the context reaches its end.
 * "choice" elements are gathered into one ObjectCollection, and "pattern" elements configure one
 * PatternValidator. Mixing the two kinds throws, and any other element is consumed and skipped.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class RestrictionUnmarshaller2 implements ObjectMarshaller {

	/**
	 * Read restrictions.
	 */
	public final Object unmarshal(final Object obj,
			final IUnmarshallingContext context) throws XMLException {
		if (!(obj instanceof StringType))
			throw new XMLException("Invalid object type for marshaller");
		final StringType type = (StringType) obj;

		Object restriction = null;
		while (!context.isEnd()) {
			if (context.isAt(null, "choice")) {
				if (restriction == null)
					restriction = new ObjectCollection();
				// The first choice or pattern fixes the restriction kind, and later elements must
				// match it.
				if (!(restriction instanceof ObjectCollection))
					throw new XMLException("No multiple restrictions allowed!");
				ObjectCollection list = (ObjectCollection) restriction;
				String key = context.attributeText(null, "name", null);
				String value = context.attributeText(null, "value");
				if (key == null) {
					// An unnamed choice adds its value attribute directly.
					list.addItem(value);
				} else {
					final ObjectNameMap map = type.nameMap;
					// A named choice is looked up in the type's name map instead. When the map is
					// null, that choice is silently dropped.
					if (map != null)
						list.addItem((String) map.objectNamed(key));
				}
				context.parsePastEndTag(null, "choice");
			} else if (context.isAt(null, "pattern")) {
				if (restriction == null)
					restriction = new PatternValidator();
				if (!(restriction instanceof PatternValidator)) {
					throw new XMLException("No multiple restrictions allowed!");
				}
				PatternValidator result = (PatternValidator) restriction;
				// A pattern element without a "p" attribute uses "*".
				final String p = context.attributeText(null, "p", "*");
				try {
					result.setPattern(p);
				} catch (InvalidRangeException e) {
					throw new XMLException("Can't assign the pattern: " + p);
				}
				try {
					// Unlike choices, each pattern is handed to the type as soon as it is read. A
					// rejected restriction is ignored.
					type.read(result);
				} catch (RestrictionException e) {
				}
				context.parsePastEndTag(null, "pattern");
			} else {
				// Unrecognised content is consumed so the loop advances.
				CompatibilityTools.buildString(context);
			}

		}
		// The choices are passed on once, after the last one has been added.
		if (restriction instanceof ObjectCollection) {
			try {
				// Choices are handed to the type only here. An element with no choices therefore
				// passes nothing.
				type.read((ObjectCollection) restriction);
			} catch (RestrictionException e) {
			}
		}
		return obj;
	}
}
