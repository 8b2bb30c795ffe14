/*
 * Builds a LayoutApplication for a project from XML content. load creates the object, attaches the
 * content as its layer, then hands the content's input stream to unmarshal. unmarshal reads that
 * stream through a parsing context created under the name jibx and an ApplicationXmlMapper that
 * fills the same object in place. Parsing is serialized on the class lock, and stream and parse
 * failures reach the caller as an IdeException.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;

import velsato.util.project.Project;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public final class EntityLoader {
    static {
        ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout.application");
    }

    public static LayoutApplication load(Project project, LayoutApplicationContent content)
            throws IdeException {
        LayoutApplication layoutApp = new LayoutApplication(project);
        layoutApp.setLayer(content);
        try {
            // An IOException here can only come from getInputStream, because unmarshal declares
            // only IdeException; it is wrapped before being rethrown.
            unmarshal(layoutApp, content.getInputStream());
            return layoutApp;
        } catch (IOException e) {
            throw new IdeException(e);
        }
    }

    /**
     * Locks the class, so only one parse runs at a time. A null stream leaves app as built. The
     * XML must open with velsato, then entity.
     */
    private static synchronized void unmarshal(LayoutApplication app, InputStream is)
            throws IdeException {
        if (is != null) {
            try {
                ApplicationXmlMapper mapper = new ApplicationXmlMapper();
                IUnmarshallingContext parser = UnmarshallingContextFactory.create("jibx", is);
                // The mapper reads only the body of entity; both opening tags are consumed before
                // it runs and both closing tags after it returns.
                parser.parsePastStartTag(null, "velsato");
                parser.parsePastStartTag(null, "entity");
                mapper.unmarshal(null, app, parser);
                parser.parsePastEndTag(null, "entity");
                parser.parsePastEndTag(null, "velsato");
                is.close();
            } catch (XMLException e) {
                // The stream is closed on every path out, and a failure from close is ignored so
                // it cannot replace the parse error.
                try {
                    is.close();
                } catch (IOException ei) {}
                // When the XMLException wraps an IdeException, that exception is rethrown
                // unchanged so callers see it without a second wrapper.
                Throwable cause = e.getCause();
                if (cause instanceof IdeException) {
                    throw (IdeException) cause;
                }
                throw new IdeException(e);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    is.close();
                } catch (IOException ei) {}
                throw new IdeException(e);
            }
        }
    }
}
