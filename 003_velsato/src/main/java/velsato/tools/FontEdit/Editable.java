package velsato.tools.FontEdit;

/**
 * The interface represents entities which have editable content.
 */
public interface Editable
{
    /**
     * Returns the Document behind this editable's content; observer, title and translations use
     * the methods below.
     */
    public Document getModel();

    /**
     * Sets the observer of this editable.
     * 
     * @param observer
     *            the Definition to be set as the observer
     */
    public void setObserver(Definition observer);

    /**
     * @return Returns the Title.
     */
    public String getTitle();

    /**
     * @param key
     *            translation key for a specific localized string
     * @return translation for the key
     */
    public String translate(String key);
}
