/*
 * Supplies one shared Resolver that builds a SimulationDocument named after the file's root and
 * loads it from the file's input stream. getInstance creates the instance on its first call while
 * holding the class lock, and clone always throws.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.XMLException;

/**
 * This class implements a resolver creating SimulationDocument objects.
 */
public final class XmlParserProvider extends Resolver {

    /** Unique instance of the resolver. */
    public static XmlParserProvider instance;

    /** Private constructor. */
    private XmlParserProvider() { }

    public static synchronized Resolver getInstance() {
        if (instance == null)
            instance = new XmlParserProvider();
        return instance;
    }

    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public final ValueHolder resolve(ProjectFileContent file) {
        SimulationDocument doc = null;
        try {
            doc = new SimulationDocument(file.getRoot().getName());
            doc.load(file.getInputStream());
            return doc;
        } catch (XMLException e) {
            /* ignored */
        } catch (Exception e) {
            /* ignored */
        }
        // Any exception from construction or loading ends here, so callers must read null as
        // content that could not be parsed.
        return null;
    }
}
