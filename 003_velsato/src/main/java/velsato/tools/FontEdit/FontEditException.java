/*
 * Exception built on AbstractDetailedException, with constructors for no detail, a message, a
 * cause, or both, each handed straight to the superclass.
 */
package velsato.tools.FontEdit;

import velsato.util.exception.AbstractDetailedException;

public final class FontEditException extends AbstractDetailedException
{
    private static final long serialVersionUID = -5708757119750807292L;
    
    public FontEditException() {
    }
    
    public FontEditException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
    public FontEditException(final String s) {
        super(s);
    }
    
    public FontEditException(final Throwable t) {
        super(t);
    }
}
