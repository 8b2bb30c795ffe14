package velsato.util.plugin.compiler;

import velsato.util.file.File;

/**
 * Abstract base class for problems.
 *
 */
public abstract class AbstractProblem implements IProblem
{
    /**
     * @see velsato.util.plugin.compiler.IProblem#getPosition()
     */
    public IProblemPosition getPosition()
    {
        return m_position;
    }
    
    public void setPosition(IProblemPosition position)
    {
    	m_position = position;
    }
    /**
     * Set a data object.
	 * @param data The data object.
     */
    public void setData(Object data)
    {
        m_data = data;
    }
    /**
	 * @see velsato.util.plugin.compiler.IProblem#getData()
	 */
	public Object getData()
	{
		return m_data;
	}
	/**
     * @see velsato.util.plugin.compiler.IProblem#getMessage()
     */
    public String getMessage()
    {
        return m_message;
    }

    /**
     * @return The file of the problem.
     */
    public File getFile()
    {
        return m_file;
    }

    /**
     * @return true if the error bit of the type is set.
     */
    public boolean isError()
    {
    	// The type is a bit mask; only the error bit is tested, so a type with both bits set
    	// counts as an error and as a warning.
    	if ((m_type & IProblem.TYPE_ERROR) == IProblem.TYPE_ERROR)
    		return true;
    	else
    		return false;
    }

    /**
     * @return true if the warning bit of the type is set.
     */
    public boolean isWarning()
    {
    	if ((m_type & IProblem.TYPE_WARNING) == IProblem.TYPE_WARNING)
    		return true;
    	else
    		return false;
    }

    /**
     * @see velsato.util.plugin.compiler.IProblem#getType()
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * @param file The file to set.
     */
    public void setFile(File file)
    {
        m_file = file;
    }
    /**
     * Set problem type to error.
     */
    public void setError()
    {
        // Replaces the whole type, so any warning bit is cleared.
        m_type = IProblem.TYPE_ERROR;
    }
    /**
     * Set problem type to warning.
     */
    public void setWarning()
    {
        // If the type is already an error ignore this
        if (isError())
            return;
        // Reached only when no error bit is set; once a problem is an error, only setError or
        // writing m_type directly changes its type.
        m_type = IProblem.TYPE_WARNING;
    }
    /**
     * @param message The message to set.
     */
    public void setMessage(String message)
    {
        m_message = message;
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
    	else if (object instanceof AbstractProblem && object.getClass().equals(this.getClass()))
        {
        	AbstractProblem abstractProblem = (AbstractProblem)object;
            boolean equal = (m_type == abstractProblem.m_type && m_file == abstractProblem.m_file && 
                (m_message != null ? m_message.equals(abstractProblem.m_message) : abstractProblem.m_message == null));
            if (m_position != null)
            {
                return m_position.equals(abstractProblem.m_position) && abstractProblem.getData() == m_data && equal;
            }
            else
            {
                return (equal && abstractProblem.m_position == null && abstractProblem.getData() == m_data);
            }
        }
        else
        {
            return false;
        }
    }
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int hash = getClass().hashCode();
        hash = 31 * hash + m_type;
        hash = 31 * hash + System.identityHashCode(m_file);
        hash = 31 * hash + (m_message != null ? m_message.hashCode() : 0);
        hash = 31 * hash + System.identityHashCode(m_data);
        return hash;
    }

    // Attributes ************************************
    public File m_file;
	/**
	 * A new problem counts as a warning until setError is called.
	 */
	public int m_type = IProblem.TYPE_WARNING;
    public String m_message;
    public IProblemPosition m_position;
    public Object m_data;
}
