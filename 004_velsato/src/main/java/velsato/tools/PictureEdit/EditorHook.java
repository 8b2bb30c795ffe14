/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package velsato.tools.PictureEdit;

public interface EditorHook
{  
}
