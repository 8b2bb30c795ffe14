package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * RestrictionUnmarshaller is responsible to restore a restriction object from
 * parsable xml data.
 */
public final class RestrictionUnmarshaller implements ObjectUnmarshaller {

    /**
     * Return a previously marshalled restriction object restored from parser.
     * 
     * @param o the casted StringType where the simple data item will be restored in.
     * @param uc the IUnmarshallingContext.
     * @return the restored StringType.
     */
    public final Object unmarshal(Object o, IUnmarshallingContext uc)
            throws XMLException {
        // Only StringType items are accepted.
        if (!(o instanceof StringType)) {
            throw new XMLException("Invalid object type for marshaller");
        }
        StringType item = (StringType) o;

        Object restriction = null;
        // Reads elements until the enclosing end tag. The first choice or pattern element fixes
        // the restriction kind.
        while (!uc.isEnd()) {
            if (uc.isAt(null, "choice")) { // NOI18N

                if (restriction == null) {
                    restriction = new ObjectCollection();
                }

                // Rejects a choice once a pattern restriction has been started, so the two kinds
                // cannot be mixed.
                if (!(restriction instanceof ObjectCollection)) {
                    throw new XMLException("No multiple restrictions allowed!");
                }
                ObjectCollection tempCollect = (ObjectCollection) restriction;

                String name = uc.attributeText(null, "name", null); // NOI18N
                String code = uc.attributeText(null, "value"); // NOI18N
                // An unnamed choice adds its value attribute. A named one is resolved through the
                // item's registry, and is skipped when no registry is set.
                if (name == null) {
                    String add = code;
                    tempCollect.addItem(add);
                } else {
                    NameRegistry registry = item.nameRegistry;
                    if (registry != null) {
                        // The registered object must be a String, or the cast throws
                        // ClassCastException.
                        String add = (String) registry.objectFor(name);
                        tempCollect.addItem(add);
                    }
                }
                uc.parsePastEndTag(null, "choice"); // NOI18N
            } else if (uc.isAt(null, "pattern")) { // NOI18N

                if (restriction == null) {
                    restriction = new PatternValidator();
                }
                // Rejects a pattern once a choice restriction has been started.
                if (!(restriction instanceof PatternValidator)) {
                    throw new XMLException("No multiple restrictions allowed!");
                }
                PatternValidator patternValidator = (PatternValidator) restriction;

                // A missing p attribute defaults to "*".
                String pattern = uc.attributeText(null, "p", "*"); // NOI18N
                try {
                    // Repeated pattern elements call setPattern on the same validator.
                    patternValidator.setPattern(pattern);
                } catch (PointException ex) {
                    throw new XMLException("Can't assign the pattern: "
                            + pattern);
                }
                try {
                    item.setValidator(patternValidator);
                } catch (ValidationException ex) {
                    // ignored
                }
                uc.parsePastEndTag(null, "pattern"); // NOI18N
            } else {

                // Any other element is passed to CompatibilityTools.buildString, and the result is
                // not kept.
                CompatibilityTools.buildString(uc);
            }
        }
        // The choices are assigned once, after the last one has been added.
        if (restriction instanceof ObjectCollection) {
            try {
                item.setValidator((ObjectCollection) restriction);
            } catch (ValidationException ex) {
                // ignored
            }
        }
        // Returns the same item it was given.
        return o;
    }
}
