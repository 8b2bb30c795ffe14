/*
 * Final subclass of ObjectNameMap that adds no members of its own.
 */
package velsato.tools.PictureEdit;

public final class ConstantReference extends ObjectNameMap {

}
