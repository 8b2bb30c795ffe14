package velsato.tools.MelodyEdit;

/*
 * A named value together with the line it was found on.
 */
public final class Location extends IntHolder {
  
	public String name,text;
  
  /**
   * text holds the text value, and the inherited value holds the line number, as toString shows.
   */
  public Location(String name, String value, int _value) {
    this.name = name;
    text = value;
    super.value = _value;
  }

  public final boolean equals(Object obj){
		Location l = (Location)obj;
	return(l.name.equals(name) && (l.text.equals(text) && l.value == super.value));
	}

	/**
	 * Uses the same three fields as equals, so equal locations hash equally.
	 */
	public final int hashCode() {
		return(name.hashCode()+text.hashCode()+super.value);
	}

	public final String toString() {
		StringBuffer b = new StringBuffer();
		b.append('@');
		b.append(name);
		b.append(" => \"");
		b.append(text);
		b.append("\" @ line ");
		b.append(super.value);
		return(b.toString());
	}
	
}
