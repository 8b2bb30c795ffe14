/*
 * Reads an entity element and its child elements from an XML unmarshalling context into an
 * EntityConfig. parseEntity checks the entity's attributes, then loops over its children until the
 * context reports an end, and sends each launcher child to parseLauncher and each libraries child
 * to parseLibraries. All three methods move the same context forward, and each one passes exactly
 * the tags it handles, so the loop sees the next sibling.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Unmarshals an entity configuration from XML.
 */
public final class EntityUnmarshaller3 {
    /**
     * Passed as the namespace argument to every context call; nothing in this class assigns it, so
     * it stays null.
     */
    private String tagName = null;

    /**
     * Parse entity.
     */
    public final EntityConfig parseEntity(EntityConfig config, IUnmarshallingContext context) throws XMLException {
        // A null argument gets a fresh config; otherwise the caller's config is filled and
        // returned.
        if (config == null) {
            config = new EntityConfig();
        }
        if (context.isAt(tagName, "entity")) {
            if (context.hasAttribute(tagName, "name")) {
                context.attributeText(tagName, "name");
            }
            if (context.hasAttribute(tagName, "maxmemory")) {
                context.attributeText(tagName, "maxmemory");
            }
            if (context.hasAttribute(tagName, "minmemory")) {
                context.attributeText(tagName, "minmemory");
            }
            // A Library is added only when all three attributes are present; if any one is
            // missing, no library comes from the entity tag itself.
            if (context.hasAttribute(tagName, "core") && context.hasAttribute(tagName, "location") && context.hasAttribute(tagName, "dir")) {
                context.attributeText(tagName, "core");
                Library library;
                library = new Library();
                context.attributeText(tagName, "location");
                context.attributeText(tagName, "dir");
                config.addLibrary(library);
            }
            context.parsePastStartTag(tagName, "entity");
            // Keeps going until the context reports an end, so children can appear in any order
            // and any number of times.
            while (!context.isEnd()) {
                if (context.isAt(tagName, "launcher")) {
                    parseLauncher(context, config);
                } else if (context.isAt(tagName, "libraries")) {
                    parseLibraries(context, config);
                } else {
                    // Children other than launcher and libraries go to
                    // CompatibilityTools.buildString, which receives the context so the loop can
                    // reach the next child.
                    CompatibilityTools.buildString(context);
                }
            }
            context.parsePastEndTag(tagName, "entity");
        } else {
            // When the context is not at an entity, the config is still returned, either as passed
            // in or newly created.
            CompatibilityTools.buildString(context);
        }
        return config;
    }

    /**
     * Parse launcher.
     */
    private void parseLauncher(IUnmarshallingContext context, EntityConfig config) throws XMLException {
        // Both type and class must be present before the launcher's start tag is passed; type then
        // picks the branch.
        if (context.hasAttribute(tagName, "type") && context.hasAttribute(tagName, "class")) {
            String type = context.attributeText(tagName, "type");
            context.attributeText(tagName, "class");
            if (type.equals("vmlauncher")) {
                VmLauncher vmLauncher = new VmLauncher();
                context.parsePastStartTag(tagName, "launcher");
                if (context.isAt(tagName, "args")) {
                    context.parsePastStartTag(tagName, "args");
                    // Each value child adds its text as one argument, in document order; an args
                    // element with no values adds none.
                    while (context.isAt(tagName, "value")) {
                        context.parsePastStartTag(tagName, "value");
                        vmLauncher.addArgument(context.accumulateText());
                        context.parsePastEndTag(tagName, "value");
                    }
                    context.parsePastEndTag(tagName, "args");
                }
            } else if (type.equals("applicationlauncher")) {
                @SuppressWarnings("unused")
                ApplicationLauncher applicationLauncher = new ApplicationLauncher();
                context.parsePastStartTag(tagName, "launcher");
            }
        }
        // The launcher end tag is passed on every path through this method.
        context.parsePastEndTag(tagName, "launcher");
    }

    /**
     * Parse libraries.
     */
    private void parseLibraries(IUnmarshallingContext context, EntityConfig config) throws XMLException {
        context.parsePastStartTag(tagName, "libraries");
        // Stops at the first sibling that is not a library, and then expects the libraries end
        // tag.
        while (context.isAt(tagName, "library")) {
            Library library;
            library = new Library();
            if (context.hasAttribute(tagName, "dir")) {
                context.attributeText(tagName, "dir");
            }
            if (context.hasAttribute(tagName, "location")) {
                context.attributeText(tagName, "location");
            }
            if (context.hasAttribute(tagName, "name")) {
                context.attributeText(tagName, "name");
            }
            // One Library is added per library element, even when it has none of the three
            // attributes.
            config.addLibrary(library);
            context.parsePastStartTag(tagName, "library");
            context.parsePastEndTag(tagName, "library");
        }
        context.parsePastEndTag(tagName, "libraries");
    }
}
