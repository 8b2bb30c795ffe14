/*
 * Declares a ColorType subclass that also serves as a TypeHandler and adds nothing of its own.
 */
package velsato.tools.PictureEdit;

public class BasicParameter extends ColorType implements TypeHandler {
}
