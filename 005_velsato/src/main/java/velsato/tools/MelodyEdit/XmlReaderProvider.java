/*
 * Supplies one shared Resolver that wraps project file content in a NodeElement named after the
 * file's root. getInstance creates the instance on its first call while holding the class lock,
 * and clone always throws.
 */
package velsato.tools.MelodyEdit;

import java.io.IOException;

import velsato.util.xml.XMLException;

/**
 * This class implements a resolver creating NodeElement objects.
 */
public final class XmlReaderProvider extends Resolver {

    /** Unique instance of the resolver. */
    public static XmlReaderProvider instance;

    /** Private constructor. */
    private XmlReaderProvider() { }

    public static synchronized Resolver getInstance() {
        if (instance == null)
            instance = new XmlReaderProvider();
        return instance;
    }

    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public final ValueHolder resolve(ProjectFileContent file) {
        ValueHolder doc;
        try {
            doc = new NodeElement(file.getRoot().getName(), file);
        } catch (XMLException e) {
            // Both XMLException and IOException turn into a null result, while exceptions of other
            // types are not caught here.
            doc = null;
        } catch (IOException e) {
            doc = null;
        }
        return doc;
    }
}
