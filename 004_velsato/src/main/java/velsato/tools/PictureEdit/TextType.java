package velsato.tools.PictureEdit;

/**
 * A binding that is used for custom text values, that are meant to be displayed
 * rather than their identifier.
 * 
 */
public final class TextType extends ObjectNameMap {

/**
 * The text is displayed in place of the identifier.
 */
public final void setValue(String identifier, String text) {
	register((Object) identifier, text);
}

}
