package velsato.editor;

/**
 * Content of an XML element: a child element or a piece of text. target is the element that
 * holds it, set once when it is added.
 */
public abstract class AbstractIdentity {

	public XmlElement target;

	/**
	 * Returns an unparented copy of this content.
	 */
	public abstract AbstractIdentity copy();
}
