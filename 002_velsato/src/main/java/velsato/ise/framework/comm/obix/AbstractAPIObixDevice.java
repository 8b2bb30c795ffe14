/*
 * Adapts the object-based oBIX device hooks to string-based ones, so subclasses work with encoded
 * text instead of BaseType objects. Each BaseType hook encodes its arguments with ObixEncoder and
 * calls the matching abstract API method. It then decodes any returned string with ObixDecoder.
 * The FromAPI methods go the other way: string callers drive the inherited writeAndWait,
 * readAndWait and invokeAndWait and get encoded results back.
 */
package velsato.ise.framework.comm.obix;

import velsato.editor.ObixEncoder;
import velsato.editor.BaseType;
import velsato.editor.ObixDecoder;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractAPIObixDevice extends AbstractSimpleObixDevice {

    public AbstractAPIObixDevice(String name) {
        super(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.entity.view.AbstractViewEntity#getContents(
     * org.eclipse.swt.widgets.Composite)
     */
    public Control getContents(Composite parent) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.comm.obix.AbstractSimpleObixDevice#initObj()
     */
    public void initObj() {
        // Subclass setup runs first; then a discover response is sent with no reply target and 0
        // as in_response_to.
        initAPIObj();
        sendDiscoverResponse(null, 0);
    }

    public abstract void initAPIObj();

    public String getObjString() {
        return ObixEncoder.encode(m_obj);
    }

    public void setObjString(String str) {
        // Replaces the held object wholesale with the decoded text.
        m_obj = ObixDecoder.decode(str);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.comm.obix.AbstractSimpleObixDevice#disposeInternal
     * ()
     */
    public void disposeInternal() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.comm.obix.AbstractSimpleObixDevice#getObjByHrefInternal
     * (java.lang.String)
     */
    public BaseType getObjByHrefInternal(String href) {
        String apiObj = getAPIObjByHrefInternal(href);
        // A null string from the subclass means no object at that href; it is passed on as null
        // rather than decoded.
        if (apiObj == null) {
            return null;
        }
        return ObixDecoder.decode(apiObj);
    }

    public abstract String getAPIObjByHrefInternal(String href);

    public boolean readObj(String href, BaseType obj) {
        // The subclass receives the object as encoded text, and its boolean result is returned
        // unchanged.
        return readAPIObj(href, ObixEncoder.encode(obj));
    }

    public abstract boolean readAPIObj(String href, String obj);

    public void writeObj(String obj) {
        writeAPIObj(obj);
    }

    public abstract void writeAPIObj(String obj);

    public BaseType runOp(String href, BaseType in, BaseType out) {
        String apiRes =
            runAPIOp(href, ObixEncoder.encode(in), ObixEncoder.encode(out));

        // Both in and out are encoded before the call; a null result is returned as null, and any
        // other result is decoded back to a BaseType.
        if (apiRes == null) {
            return null;
        }

        return ObixDecoder.decode(apiRes);
    }

    public abstract String runAPIOp(String href, String in, String out);

    /**
     * Hook to write asynchronous over signals.
     */
    public String writeFromAPI(String href, String obj) {
        // The incoming text is decoded before writing and the result is encoded back, so callers
        // see strings on both sides.
        return ObixEncoder.encode(writeAndWait(href, ObixDecoder.decode(obj)));
    }

    /**
     * Hook to read asynchronous over signals.
     */
    public String readFromAPI(String href) {
        return ObixEncoder.encode(readAndWait(href));
    }

    /**
     * Hook to invoke asynchronous over signals.
     */
    public String invokeFromAPI(String href, String obj) {
        return ObixEncoder.encode(invokeAndWait(href, ObixDecoder.decode(obj)));
    }

}
