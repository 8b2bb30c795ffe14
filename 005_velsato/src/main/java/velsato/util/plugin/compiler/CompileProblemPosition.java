package velsato.util.plugin.compiler;

/**
 * Class to store an exact position in the source code of a file.
 *
 */
public class CompileProblemPosition extends ProblemLineNumber
{
    /**
     * @param lineNumber The line number.
     * @param begin The begin position on that line.
     * @param end The end position on that line.
     */
    public CompileProblemPosition(int lineNumber, int begin, int end)
    {
        // Begin and end are offsets on that line, stored as given with no range check.
        super(lineNumber);
        m_begin = begin;
        m_end = end;
    }
    
    /**
     * Gets the begin position of the mark.
     * @return The begin position of the mark.
     */
    public int getBegin()
    {
        return m_begin;
    }
    
    /**
     * Gets the end position of the mark.
     * @return The end position of the mark.
     */
    public int getEnd()
    {
        return m_end;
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
        else if (object != null && object.getClass() == this.getClass())
        {
            CompileProblemPosition compileProblemPosition = (CompileProblemPosition)object;
            return (m_lineNumber == compileProblemPosition.m_lineNumber &&
                    m_begin == compileProblemPosition.m_begin &&
                    m_end == compileProblemPosition.m_end);
        }
        else
        {
            return false;
        }
    }
    // Attributes **********************************
    public int m_begin;
    public int m_end;
}
