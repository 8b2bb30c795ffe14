package velsato.util.datatype.restrictions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.InvalidRestrictionException;

/**
 * Represents a range of numbers
 */
public class LongRangeRestriction implements IRestriction {
	/**
	 * Each entry is a long[] of low, high, step and offset. Unlike the double version, the step is
	 * always a real step, by default 1.
	 */
	private List m_ranges;
	private boolean m_circular;

	/**
	 * Constructs a new instance
	 */
	public LongRangeRestriction() {
		m_ranges = new ArrayList();
	}

	/**
	 * Sets if the range should be treated circular.<br>
	 * If the range is circular, there is a way from the max value to the 
	 * min.
	 * @param circular new value
	 */
	public void setCircular(boolean circular) {
		m_circular = circular;
	}

	/**
	 * Gets the ranges which are added to this Restriction
	 * @return ranges of type <code>long[]</code>
	 * <p>the arrays consist of the following values:</p>
	 * <ol start="0">
	 *   <li>- low value</li>
	 *   <li>- high value</li>
	 *   <li>- step size</li>
	 *   <li>- offset</li>
	 * </ol> 
	 */
	public List getRanges() {
		return m_ranges;
	}

	/**
	 * Indicates if the range is circular
	 * @return true is returned if the range is circular
	 */
	public boolean isCircular() {
		return m_circular;
	}

	/**
	 * Adds a range of allowed values
	 * @param low low value of the range
	 * @param high high value of the range
	 * @param step step size
	 * @param offset offset
	 * @throws InvalidRestrictionException if the range can't be added
	 * to the ranges of this restriction
	 */
	public void addRange(Number low, Number high, Number step, Number offset)
	throws InvalidRestrictionException {
		if (offset == null) {
			// The offset defaults to low, or to 0 when low is missing as well. Steps are then
			// counted from that offset.
			if (low == null) offset = new Long(0);
			else offset = low;
		}
		if (low == null) low = new Long(Long.MIN_VALUE);
		if (high == null) high = new Long(Long.MAX_VALUE);
		if (step == null) step = new Long(1);
		
		// All four values must be whole numbers. Example: 2.5 is rejected because longValue 2
		// differs from doubleValue 2.5. The bounds must also be ordered and the step nonzero.
		if (((low.longValue()) != low.doubleValue())
			|| ((high.longValue()) != high.doubleValue())
			|| ((step.longValue()) != step.doubleValue())
			|| ((offset.longValue()) != offset.doubleValue())
			|| ((low.longValue()) > high.longValue())
			|| (step.longValue() == 0))
			throw new InvalidRestrictionException("Invalid ranges specified!");
		addLongRange(low.longValue(), high.longValue(),
			step.longValue(), offset.longValue());
	}

	/**
	 * Overlapping stored ranges with the same step on the same offset grid are removed and merged
	 * into one entry. Touching ranges such as [0,5] and [5,9], and ranges of other steps, stay
	 * separate.
	 */
	private void addLongRange(long low, long high, long step, long offset)
			throws InvalidRestrictionException {
		boolean dirty = true;
		while (dirty) {
			dirty = false;
			Iterator it = m_ranges.listIterator();
			while (it.hasNext()) {
				long[] curr = (long[]) it.next();

				if (curr[1] > low && curr[0] < high && curr[2] == step && (curr[3] - offset) % step == 0) {
					low = Math.min(low, curr[0]);
					high = Math.max(high, curr[1]);
					it.remove();
					dirty = true;
					break;
				}
			}
			if (!dirty) m_ranges.add(new long[] { low, high, step, offset });
		}

	}

	/**
	 * Checks if an object matches is included in this Restriction
	 * @param newval
	 * @return true is returned if the value is between one of the allowed
	 * ranges
	 * @see velsato.util.datatype.IRestriction#check(java.lang.Object)
	 */
	public boolean check(Object newval) {
		// With no ranges, every value passes.
		if (m_ranges.size() == 0) return true;
		long value = ((Number) newval).longValue();

		Iterator it = m_ranges.iterator();
		while (it.hasNext()) {
			long[] curr = (long[]) it.next();

			// Any range containing the value on one of its steps accepts it. Example: with [0,10],
			// step 2 and offset 0, the value 7 gives 7 % 2 = 1 and fails.
			if (curr[0] <= value && curr[1] >= value) {
				if (((value - curr[3]) % curr[2]) == 0) return true;
			}
		}

		return false;
	}

	/**
	 * Returns the value which is the next allowed value after oldval
	 * @param oldval Base Object
	 * @return allowed Object
	 * @see velsato.util.datatype.IRestriction#getNextValue(java.lang.Object)
	 */
	public Object getNextValue(Object oldval) {
		long old = ((Number) oldval).longValue();
		if (m_ranges.size() == 0) return new Long(old + 1);

		// The list is sorted in place by low bound, which also reorders what getRanges returns.
		Collections.sort(m_ranges, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				long[] arr1 = (long[]) arg0;
				long[] arr2 = (long[]) arg1;

				if (arr1[0] < arr2[0])
					return -1;
				else if (arr1[0] > arr2[0])
					return 1;
				else
					return 0;
			}

		});
		long next;

		Iterator it = m_ranges.listIterator();
		long[] best = null;
		// The range containing old with the greatest low bound is chosen. If none contains old,
		// the lowest range is used.
		long min = Long.MIN_VALUE;
		while (it.hasNext()) {
			long[] curr = (long[]) it.next();
			if (curr[0] <= old && curr[1] >= old && min < curr[0]) {
				best = curr;
				min = curr[0];
			}
		}
		if (best == null) {
			best = (long[])m_ranges.get(0);
			if (old < best[0]) {
				// A value below every range moves to the first allowed value of the lowest range.
				return new Long(best[0]+((best[2]-(best[0]-best[3])%best[2])%best[2]));
			}
		}
		
		// search in the current range
		next = old+best[2];
		// Example: with [0,10] and step 3, old 6 gives 9, which is returned. Old 9 gives 12, so
		// the search moves on to the following ranges.
		if (next <= best[1]) {
			return new Long(next);
		}

		// search in the next range
		int pos = m_ranges.indexOf(best)+1;
		int size = m_ranges.size();
		long[] maxRange = null;
		for (int i=pos;i<size;i++) {
			long[] arr = (long[])m_ranges.get(i);
			if (arr[1] >= next) {
				maxRange = arr;
				break;
			}
		}
		
		// circular case:
		// - start over
		if (maxRange == null) {
			// Past the last range, a non-circular restriction returns old unchanged. A circular
			// one wraps to the low bound of the lowest range.
			if (!m_circular)
				return new Long(old);
			else {
				maxRange = (long[])m_ranges.get(0);
				next = maxRange[0];
			}
		} else if (next < maxRange[0]) {
			next = maxRange[0];
		}
		
		// this returns the next value in the modulo sequence
		// like 1,3,5,7,9,11,....
		return new Long(next+((maxRange[2]-(next-maxRange[3])%maxRange[2])%maxRange[2]));
	}

	/**
	 * Returns the preceding allowed value
	 * @param oldval Base object
	 * @return allowed object
	 * @see velsato.util.datatype.IRestriction#getPreviousValue(java.lang.Object)
	 */
	public Object getPreviousValue(Object oldval) {
		long old = ((Number) oldval).longValue();
		if (m_ranges.size() == 0) return new Long(old - 1);

		// Sorted in place by high bound, descending, so index 0 holds the highest range.
		Collections.sort(m_ranges, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				long[] arr1 = (long[]) arg0;
				long[] arr2 = (long[]) arg1;

				if (arr1[1] > arr2[1])
					return -1;
				else if (arr1[1] < arr2[1])
					return 1;
				else
					return 0;
			}

		});
		long next;

		Iterator it = m_ranges.listIterator();
		long[] best = null;
		// The range containing old with the smallest high bound is chosen. If none contains old,
		// the highest range is used.
		long max = Long.MAX_VALUE;
		while (it.hasNext()) {
			long[] curr = (long[]) it.next();
			if (curr[0] <= old && curr[1] >= old && max > curr[1]) {
				best = curr;
				max = curr[1];
			}
		}
		if (best == null) {
			best = (long[])m_ranges.get(0);
			if (old > best[1]) {
				// A value above every range moves to the last allowed value of the highest range.
				return new Long(best[1]-((best[1]-best[3])%best[2]));
			}
		}
		
		// search in the current range
		next = old-best[2];
		if (next >= best[0]) {
			return new Long(next);
		}

		// search in the next range
		int pos = m_ranges.indexOf(best)+1;
		int size = m_ranges.size();
		long[] minRange = null;
		for (int i=pos;i<size;i++) {
			long[] arr = (long[])m_ranges.get(i);
			// The first following range whose low bound reaches down to the candidate is taken.
			// The candidate is clamped to its high bound.
			if (arr[0] <= next) {
				minRange = arr;
				break;
			}
		}
		
		// circular case:
		// - start over
		if (minRange == null) {
			// Past the last range, a non-circular restriction returns old unchanged. A circular
			// one wraps to the high bound of the highest range.
			if (!m_circular)
				return new Long(old);
			else {
				minRange = (long[])m_ranges.get(0);
				next = minRange[1];
			}
		} else if (next > minRange[1]) {
			next = minRange[1];
		}
		
		// this returns the next value in the modulo sequence
		// like 1,3,5,7,9,11,....
		return new Long(next-((next-minRange[3])%minRange[2]));
	}

}
