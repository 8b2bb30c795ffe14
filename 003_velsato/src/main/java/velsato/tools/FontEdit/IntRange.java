/*
 * Inclusive integer range that can be built from two ends, from one value, or from text such as
 * "3-7", and that prints back in the same form.
 */
package velsato.tools.FontEdit;

public final class IntRange
{
    public int start; // first number of the range

    public int end;
    public IntRange(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    public IntRange(int a)
    {
        start = a;
        end = a;
    }

    /**
     * Only a hyphen after the first character splits the text, so "-5" parses as the single value
     * -5, and "3-7" gives start 3 and end 7. Any non-numeric part throws NumberFormatException.
     */
    public IntRange(String lExpression) throws NumberFormatException {
        int index = lExpression.indexOf("-");
        
        if (index > 0) {
           start = Integer.parseInt(lExpression.substring(0,index));
           end = Integer.parseInt(lExpression.substring(index+1));
        } else {
           // single value: start and end are the same
           start = Integer.parseInt(lExpression);
           end = start;
        }
     }
        
    public final int count()
    {
        // The count is inclusive: 3-7 gives 5, and a single value gives 1.
        return (end - start) + 1;
    }

    public final String toString()
    {
        if (start == end)
        {
            return String.valueOf(start);
        }
        else
        {
            return start + "-" + end;
        }
    }

}
