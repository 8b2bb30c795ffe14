package velsato.tools.MelodyEdit;

/**
 * An editor context without a root: getRoot always gives null.
 */
public class BaseComponent extends BooleanParameter implements XmlEditorContext
{
    /**
    * Has no root; always returns null.
    */
    public final ItemList getRoot()
    {
        return null;
    }
}
