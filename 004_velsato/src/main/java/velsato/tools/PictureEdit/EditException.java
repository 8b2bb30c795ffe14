/*
 * Edit error type that adds a no-argument constructor and a message constructor to
 * AbstractDetailedException.
 */
package velsato.tools.PictureEdit;

import velsato.util.exception.AbstractDetailedException;

public final class EditException extends AbstractDetailedException {
    
	private static final long serialVersionUID = 1L;
    
	public EditException(){
        super();
    }

    public EditException(String str){
        super(str);
    }
}
