/*
 * Checked exception for failures while reading, parsing or building editable XML content; each
 * constructor only passes its arguments on to AbstractDetailedException.
 */
package velsato.util.component;

import velsato.util.exception.AbstractDetailedException;

/**
 * This is the checked XMLEditableContentException.
 *
 */
public class XMLEditableContentException extends AbstractDetailedException {

    /**
     * Fixed serialization version, so changing fields without updating it breaks reading older
     * serialized instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see AbstractDetailedException#AbstractDetailedException()
     */
    public XMLEditableContentException() {
        super();
    }

    /**
     * @see AbstractDetailedException#AbstractDetailedException(String, String)
     */
    public XMLEditableContentException(String localizedMessage, String message) {
        super(localizedMessage, message);
    }

    /**
     * @see AbstractDetailedException#AbstractDetailedException(String, Throwable)
     */
    public XMLEditableContentException(String localizedMessage, Throwable cause) {
        super(localizedMessage, cause);
    }

    /**
     * @see AbstractDetailedException#AbstractDetailedException(String)
     */
    public XMLEditableContentException(String localizedMessage) {
        super(localizedMessage);
    }

    /**
     * @see AbstractDetailedException#AbstractDetailedException(Throwable)
     */
    public XMLEditableContentException(Throwable cause) {
        // The only form the component code uses: each caught parse, registry or I/O exception is
        // wrapped unchanged as the cause.
        super(cause);
    }
}
