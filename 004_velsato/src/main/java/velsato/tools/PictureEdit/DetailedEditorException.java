/*
 * Editor exception that carries either no detail or a wrapped causing throwable, which it hands to
 * the detailed-exception base class.
 */
package velsato.tools.PictureEdit;

import velsato.util.exception.AbstractDetailedException;

/**
 * General purpose exception class.
 */
public final class DetailedEditorException extends AbstractDetailedException {
    private static final long serialVersionUID = 1L;

public DetailedEditorException() {
		super();
	}

public DetailedEditorException(final Throwable exception) {
		super(exception);
	}
}
