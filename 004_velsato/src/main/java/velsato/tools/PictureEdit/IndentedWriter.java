package velsato.tools.PictureEdit;

/**
 * Utility class for producing indented text.
 * 
 */
public final class IndentedWriter
{
	/**
	 * Constructs <code>IndentedWriter</code>.
	 */
	public IndentedWriter() { }
	
	/**
	 * Appends given string with indent.
	 * 
	 * @param str -- string to write.
	 */
	public final void append(String str)
	{
		writeIndent();
		buffer.append(str);
	}

	/**
	 * Appends given char with indent.
	 * 
	 * @param ch -- char to write.
	 */
	public final void appendChar(char ch)
	{
		writeIndent();
		buffer.append(ch);
	}
	
	/**
	 * Appends newline char.
	 */
	public final void newLine()
	{
		buffer.append('\n');
		bol = true;
	}
	
	/**
	 * Increases current indentation level by one.
	 */
	public final void indent()
	{
		indentLevel++;
	}

	/**
	 * Decreases current indentation level by one.
	 */
	public final void outdent()
	{
		// There is no lower bound; a negative level simply writes no tabs.
		indentLevel--;
	}
	
	/**
	 * Returned written text string.
	 */
	public final String toString()
	{
		return buffer.toString();
	}
	
	/**
	 * Tabs are written once per line, at its first append, so indent changes mid-line apply from
	 * the next line. Example: level 2 gives two tabs.
	 */
	private void writeIndent()
	{
		if (bol)
		{
			for (int i=0; i<indentLevel; i++)
				buffer.append('\t');
			
			bol = false;
		}
	}

	private StringBuffer buffer = new StringBuffer();
	/**
	 * Starts false, so text before the first newLine is never indented.
	 */
	private boolean bol;
	private int indentLevel = 0;
}
