/*
 * Writes a field declaration as all modifiers, type, name, an initializer only when it is
 * non-empty, then a semicolon; fields sort by name.
 */
package velsato.tools.PictureEdit;

public final class JavaField	extends Declaration
{
	public JavaType type;
	public String initValue;

	// Declaration members	

	public void writeBody(final IndentedWriter h)
	{
		writeAllModifiers(h);

		h.append(type.toString());
		h.appendChar(' ');
		h.append(this.name);
		
		if (initValue != null && initValue.length() > 0)
		{
			h.append(" = ");
			h.append(initValue);
		}
		h.appendChar(';');
		h.newLine();
	}

 public final int compareTo(final Object other) {
	return super.name.compareTo
			    (((JavaField)other).name);
 }
}
