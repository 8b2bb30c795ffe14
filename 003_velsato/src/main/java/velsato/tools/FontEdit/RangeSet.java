/*
 * Keeps integer ranges, each stored as a long array of min, max, step and offset, and checks
 * numbers against them. addRange fills in defaults and validates them; mergeRange then folds the
 * new range into any existing range it overlaps that has the same step and an offset in step.
 * contains accepts a value that lies inside some range and sits a whole number of steps from that
 * range's offset.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  This class implements a set of ranges that can be checked
 *  for {@link java.lang.Number}s.
 * 
 */
public final class RangeSet implements Restriction {

    private List ranges;

    public RangeSet() {
        ranges = new ArrayList();
    }
    
    /**
     *  Add a range to the current restriction set. The resulting
     *  resource should match any of them.
     */
    public final void addRange(final Number min, final Number max, 
                               Number step, Number offset)
        throws PointException {

        /* correct */
        if(offset == null) {
            // A missing offset defaults to min, or to 0 when min is also missing.
            if(min != null)
                offset = min;
            else
                offset = Long.valueOf(0);
        }

        Number _min = min, _max = max; 

        // A missing bound becomes the long extreme, which leaves that side unbounded; a missing
        // step defaults to 1.
        if(min == null)
            _min = Long.valueOf(Long.MIN_VALUE);
        if(max == null)
            _max = Long.valueOf(Long.MAX_VALUE);
        if(step == null)
            step = Long.valueOf(1);

        /* It should be min <= max */
        if(_min.longValue() != _min.doubleValue() || 
           _max.longValue() != _max.doubleValue() ||
           step.longValue() != step.doubleValue() ||
           offset.longValue() != offset.doubleValue() ||
           _min.longValue() > _max.longValue() ||
           step.longValue() == 0) {
            // Rejects fractional values such as 1.5, where longValue and doubleValue differ, as
            // well as min above max and a zero step.
            throw new PointException("Invalid ranges specified!");
        }
        
        mergeRange(_min.longValue(), _max.longValue(), step.longValue(), 
                   offset.longValue());
    }
    
    private void mergeRange(long min, long max, final long step, final long offset)
        throws PointException {
        boolean mergeCont = true;
        
        while(mergeCont) {
            mergeCont = false;
            for(Iterator iter = ranges.iterator(); iter.hasNext();) {
                long[] currentRange = (long[]) iter.next();
                
                long cMin = currentRange[0];
                // Example: existing [0,10] and new [5,20], both step 2, with offsets 0 and 4,
                // merge into [0,20]; ranges that only touch, like [0,5] and [5,10], stay separate.
                long cMax = currentRange[1];
                
                /* check, if the current range overlaps with this one on the same steps */
                if((cMax > min && cMin < max || cMin == min && cMax == max)
                   && currentRange[2] == step && (currentRange[3] - offset) % step == 0) {
                    /* create a new range including both */
                    min = Math.min(min, cMin);
                    max = Math.max(max, cMax);
                    // After a removal the scan starts over, since the widened range may now
                    // overlap other ranges.
                    ranges.remove(currentRange);
                    mergeCont = true;
                    break;
                }
            }

            if(!mergeCont) {
                ranges.add(new long[] { min, max, step, offset });
            }
        }
    }

    /**
     *  Check value
     */
    public final boolean contains(final Object object) {

        // With no ranges added, every value is accepted.
        if(ranges.size() == 0)
            return true;

        // A fractional value is truncated before it is checked.
        long currentVal = ((Number) object).longValue();

        for(Iterator iter = ranges.iterator(); iter.hasNext();) {
            long[] currentRange = (long[]) iter.next();
            long min = currentRange[0];
            long max = currentRange[1];

            if(min <= currentVal && max >= currentVal) {
                // E.g. with offset 1 and step 3, 7 gives (7 - 1) % 3 = 0 and passes, while 8
                // fails.
                long check = (currentVal - currentRange[3]) % currentRange[2];
                if(check == 0)
                    return true;
            }
        }

        return false;
    }    
}
