package velsato.util.plugin.compiler;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Class to store the line number of a problem in a file.
 *
 */
public class ProblemLineNumber implements IProblemPosition
{
    /**
     * Constructor.
     */
    public ProblemLineNumber()
    {
    }
    
    /**
     * @param lineNumber The line number.
     */
    public ProblemLineNumber(int lineNumber)
    {
        // The no-argument constructor leaves the line number at 0.
        m_lineNumber = lineNumber;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        else if (object instanceof ProblemLineNumber)
        {
            ProblemLineNumber problemLineNumber = (ProblemLineNumber)object;
            return (m_lineNumber == problemLineNumber.m_lineNumber);
        }
        else
        {
            return false;
        }
    }
	/**
	 * @see velsato.util.plugin.compiler.IProblemPosition#getString()
	 */
	public String getString()
	{
	    // The localized "error.line" label, a space and the number; line 12 gives the label
	    // followed by " 12".
	    return m_resourceBundle.getString("error.line") + " " + String.valueOf(m_lineNumber);
	}
    
    /**
     * Gets the line number of the problem.
     * @return The line number of the problem.
     */
    public int getLineNumber()
    {
        return m_lineNumber;
    }
    // Attributes **********************************
    // The line number.
    public int m_lineNumber;
    
    /**
     * Loaded once when the class is initialized and shared by all instances and subclasses.
     */
    public static ResourceBundle m_resourceBundle =
        ResourceBundleFactory.getResourceBundle("velsato.util.plugin.compiler");
}
