/*
 * Pairs a required non-null key with display text. toString, equals and hashCode use only the
 * text, so names with different keys but equal text are equal, while isEmpty tests only the key.
 */
package velsato.editor;

public final class DisplayName
{
	public DisplayName(String name, String code)
	{
		if(name==null || code==null)
			throw new NullPointerException();
		this.key=name;
		this.text=code;		
	}
	
	public boolean isEmpty() {
		return this.key.equals("");
	}
	
	public String toString()
    {
        return text;
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if((obj instanceof DisplayName))
            return text.equals(((DisplayName)obj).text);
        else
            return false;
    }

    public int hashCode()
    {
        return text.hashCode();
    }

    public String key;
    public String text;
}
