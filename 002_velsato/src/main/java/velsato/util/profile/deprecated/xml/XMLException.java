/*
 * Checked exception for XML handling, with or without a message.
 */
package velsato.util.profile.deprecated.xml;

public class XMLException extends Exception{

	private static final long serialVersionUID = 1L;

	public XMLException(String text){
		super(text);
	}
	
	public XMLException(){
		super();
	}
	
	
}
