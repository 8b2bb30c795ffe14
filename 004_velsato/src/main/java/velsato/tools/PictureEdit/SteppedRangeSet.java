package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements a set of numeric ranges with steps.<br>
 * <br>
 * For performance reasons, such ranges are stored in compact form:<br>
 * <br>
 *    min max step offset<br>
 */
public final class SteppedRangeSet implements Restriction {
    
    /**
     * Stores the structures defined for quick checks.
     */
    private List ranges = new ArrayList();

    /**
     * Adds a range to the set.
     */
    public final void addRange(Number min, Number max, Number step, Number offset) throws InvalidRangeException {
		// API support
		if (offset == null) {
			// The offset defaults to min, so steps count from the lower bound. Example: min 10,
			// step 5 accepts 10, 15, 20.
			offset = (min != null) ? min : new Long(0);
		}
		// A null bound means unbounded in that direction.
		if (min == null)
			min = new Long(Long.MIN_VALUE);
		if (max == null)
			max = new Long(Long.MAX_VALUE);
		if (step == null)
			step = new Long(1);
		// Rejects fractional values, where longValue differs from doubleValue, as well as min >
		// max and step 0.
		if (
			((min.longValue() != min.doubleValue()) || (max.longValue() != max.doubleValue()))
			|| ((step.longValue() != step.doubleValue()) || (offset.longValue() != offset.doubleValue()))
			|| (min.longValue() > max.longValue()) || step.longValue() == 0
		) {
			throw new InvalidRangeException("Invalid ranges specified!");
		}
		// add the range(s)
		mergeRange(min.longValue(), max.longValue(), step.longValue(), offset.longValue());
	}

	/**
	 * This method tries to add the specified values to the range manager,
	 * resolving all overlaps and creating new internal range representations.
	 */
	private void mergeRange(long min, long max, long step, long offset) throws InvalidRangeException {
		// Repeats until the new range overlaps no stored range of the same step on the same offset
		// grid. The overlap test is strict, so [0,5] and [5,9] stay separate. Example: [0,10] step 2
		// plus [5,20] step 3 stay two ranges, [0,10] step 2 plus [6,20] step 2 give [0,20] step 2.
		boolean merged = true;
		while (merged) {
			merged = false;
			// check for overlaps and merge if possible
			Iterator it = ranges.iterator();
			// The list changes only right before break, so the iterator is never advanced after a
			// removal.
			while (it.hasNext()) {
				long[] r;
				long rmin, rmax;
				// get range bounds
				r = (long[]) it.next();
				rmin = r[0];
				rmax = r[1];
				// do we have an overlap?
				if ((((rmax > min) && (rmin < max)) || ((rmin == min) && (rmax == max)))
						&& r[2] == step && (r[3] - offset) % step == 0) {
					// now set the overall min/max-values for the next pass
					min = Math.min(min,  rmin);
					max = Math.max(max, rmax);
					// set stop flag
					merged = true;
					// remove old range
					ranges.remove(r);
					// restart loop
					break;
				}
			}
			// no more overlaps: add new range
			if (!merged) {
				ranges.add(new long[] { min, max, step, offset });
			}
		}
	}
	
	/**
	 * Returns true if the specified input is in the range set.
	 */
	public final boolean accepts(Object o) {
		// An empty set accepts any object, even a non-Number.
		if (ranges.size() == 0)
			return true;
		// Fractional inputs are truncated. A non-Number throws ClassCastException.
		long value = ((Number)o).longValue();
		Iterator it = ranges.iterator();
		while(it.hasNext()) {
			// get range elements
			long[] e = (long[])it.next();
			long min = e[0];
			long max = e[1];
			// is the value in range?
			if (min <= value && max >= value) {
				// it is - so check for step and offset next
				long step = e[2];
				long offset = e[3];
				// Any range containing the value on one of its steps accepts it. Example: offset 10,
				// step 5 accepts 25 (15 % 5 = 0) and rejects 27.
				long x = (value - offset) % step;
				// it's a match
				if (x == 0)
					return true;
			}
		}
		// we've not been able to match any range
		return false;
	}
}
