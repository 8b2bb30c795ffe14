/*
 * Callback interface that receives an HttpConnection to handle.
 */
package velsato.editor;

public interface RequestListener {
	void handle(HttpConnection result);
}
