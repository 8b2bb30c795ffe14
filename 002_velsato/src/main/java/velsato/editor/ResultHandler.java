package velsato.editor;

import java.util.Hashtable;

/**
 * ResultHandler is a callback interface that receives a result and its data.
 */
public interface ResultHandler {

	/**
	 * Called with the result message and the data collected for it.
	 */
	public void handle(HttpMessage result, Hashtable resultingData);

}
