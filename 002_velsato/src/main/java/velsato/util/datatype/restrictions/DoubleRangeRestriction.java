package velsato.util.datatype.restrictions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.editor.DoubleUtils;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.InvalidRestrictionException;

/**
 * Represents a range of numbers
 */
public class DoubleRangeRestriction implements IRestriction {
	/**
	 * Each entry is a double[] of low, high, step and offset. A step of -1 marks a range where
	 * every value inside it is allowed.
	 */
	private List m_ranges;
	private boolean m_circular;

	/**
	 * Constructs a new instance
	 */
	public DoubleRangeRestriction() {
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
	 * @return ranges of type <code>double[]</code>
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
			// The offset defaults to low, or to 0 when low is missing as well. A missing step
			// becomes -1, meaning no step.
			if (low == null) offset = new Long(0);
			else offset = low;
		}
		if (low == null) low = new Double(Long.MIN_VALUE);
		if (high == null) high = new Double(Long.MAX_VALUE);
		if (step == null) step = new Double(-1);
		
		// Equal bounds are allowed and give a single-value range. A zero step is rejected.
		if ((low.doubleValue()) > high.doubleValue()
			|| (step.doubleValue() == 0.0d))
			throw new InvalidRestrictionException("Invalid ranges specified!");
		
		addDoubleRange(low.doubleValue(), high.doubleValue(),
			step.doubleValue(), offset.doubleValue());
	}

	/**
	 * Every stored range of the same step on the same offset grid that overlaps the new one is
	 * removed and folded into its bounds, and the scan repeats until none overlaps. Example:
	 * [0,5] then [3,8] leaves one entry [0,8]. Touching ranges such as [0,5] and [5,9], and
	 * ranges of other steps, stay separate.
	 */
	private void addDoubleRange(double low, double high, double step, double offset)
			throws InvalidRestrictionException {
		boolean dirty = true;
		while (dirty) {
			dirty = false;
			Iterator it = m_ranges.listIterator();
			while (it.hasNext()) {
				double[] curr = (double[]) it.next();

				if (curr[1] > low && curr[0] < high && curr[2] == step
						&& (step == -1 || (curr[3] - offset) % step == 0)) {
					low = Math.min(low, curr[0]);
					high = Math.max(high, curr[1]);
					it.remove();
					dirty = true;
					break;
				}
			}
			if (!dirty) m_ranges.add(new double[] { low, high, step, offset });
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
		double value = ((Number) newval).doubleValue();

		Iterator it = m_ranges.iterator();
		while (it.hasNext()) {
			double[] curr = (double[]) it.next();

			// Any range containing the value on one of its steps accepts it.
			if (curr[0] <= value && curr[1] >= value) {
				if (curr[2] == -1) return true;
				
				// The remainder is compared approximately with both 0 and the step to absorb
				// rounding. Example: 0.3 % 0.1 gives about 0.09999999999999998, which counts as
				// the step.
				double mod = (value - curr[3]) % curr[2];
				if (DoubleUtils.approxEquals(mod,0) || DoubleUtils.approxEquals(mod,curr[2])) return true;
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
		double old = ((Number) oldval).doubleValue();
		if (m_ranges.size() == 0) return new Double(old + 1);

		// The list is sorted in place by low bound, which also reorders what getRanges returns.
		Collections.sort(m_ranges, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				double[] arr1 = (double[]) arg0;
				double[] arr2 = (double[]) arg1;

				if (arr1[0] < arr2[0])
					return -1;
				else if (arr1[0] > arr2[0])
					return 1;
				else
					return 0;
			}

		});
		double next;

		Iterator it = m_ranges.listIterator();
		double[] best = null;
		// The range containing old with the greatest low bound is chosen. If none contains old,
		// the lowest range is used.
		double min = Long.MIN_VALUE;
		while (it.hasNext()) {
			double[] curr = (double[]) it.next();
			if (curr[0] <= old && curr[1] >= old && min < curr[0]) {
				best = curr;
				min = curr[0];
			}
		}
		if (best == null) {
			best = (double[])m_ranges.get(0);
		}
		
		// search in the current range; a value below every range starts at the lowest one
		if (old < best[0]) {
			next = best[0];
		} else if (best[2] == -1) {
			next = old+1;
		} else next = old + best[2];
		if (old >= best[0] && next <= best[1]) {
			return new Double(next);
		}

		// search in the next range
		int pos = m_ranges.indexOf(best) + (old < best[0] ? 0 : 1);
		int size = m_ranges.size();
		double[] maxRange = null;
		for (int i=pos;i<size;i++) {
			double[] arr = (double[])m_ranges.get(i);
			if (arr[1] >= next) {
				maxRange = arr;
				break;
			}
		}
		
		// circular case:
		// - start over
		if (maxRange == null) {
			// Past the last range, a non-circular restriction returns old unchanged.
			if (!m_circular)
				return new Double(old);
			else {
				// A circular restriction wraps to the low bound of the lowest range.
				maxRange = (double[])m_ranges.get(0);
				next = maxRange[0];
			}
		} else if (next < maxRange[0]) {
			next = maxRange[0];
		}
		
		// A range without a step returns the candidate as is, with no alignment to an offset.
		if (maxRange[2] == -1) return new Double(next);
		
		// this returns the next value in the modulo sequence
		// like 1,3,5,7,9,11,....
		return new Double(next+(maxRange[2]-(next-maxRange[3])%maxRange[2])%maxRange[2]);
	}

	/**
	 * Returns the preceding allowed value
	 * @param oldval Base object
	 * @return allowed object
	 * @see velsato.util.datatype.IRestriction#getPreviousValue(java.lang.Object)
	 */
	public Object getPreviousValue(Object oldval) {
		double old = ((Number) oldval).doubleValue();
		if (m_ranges.size() == 0) return new Double(old - 1);

		// Sorted in place by high bound, descending, so index 0 holds the highest range.
		Collections.sort(m_ranges, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				double[] arr1 = (double[]) arg0;
				double[] arr2 = (double[]) arg1;

				if (arr1[1] > arr2[1])
					return -1;
				else if (arr1[1] < arr2[1])
					return 1;
				else
					return 0;
			}

		});
		double next;

		Iterator it = m_ranges.listIterator();
		double[] best = null;
		// The range containing old with the smallest high bound is chosen. If none contains old,
		// the highest range is used.
		double max = Long.MAX_VALUE;
		while (it.hasNext()) {
			double[] curr = (double[]) it.next();
			if (curr[0] <= old && curr[1] >= old && max > curr[1]) {
				best = curr;
				max = curr[1];
			}
		}
		if (best == null) {
			best = (double[])m_ranges.get(0);
		}
		
		// search in the current range; a value above every range starts at the highest one
		if (old > best[1]) {
			next = best[1];
		} else if (best[2] == -1) {
			next = old-1;
		} else next = old - best[2];
		if (old <= best[1] && next >= best[0]) {
			return new Double(next);
		}

		// search in the next range
		int pos = m_ranges.indexOf(best) + (old > best[1] ? 0 : 1);
		int size = m_ranges.size();
		double[] minRange = null;
		for (int i=pos;i<size;i++) {
			double[] arr = (double[])m_ranges.get(i);
			// The first following range whose low bound reaches down to the candidate is taken.
			// The candidate is then clamped to its high bound.
			if (arr[0] <= next) {
				minRange = arr;
				break;
			}
		}
		
		// circular case:
		// - start over
		if (minRange == null) {
			if (!m_circular)
				return new Double(old);
			else {
				// A circular restriction wraps to the high bound of the highest range.
				minRange = (double[])m_ranges.get(0);
				next = minRange[1];
			}
		} else if (next > minRange[1]) {
			next = minRange[1];
		}
		
		if (minRange[2] == -1) return new Double(next);
		
		// this returns the next value in the modulo sequence
		// like 1,3,5,7,9,11,....
		return new Double(next-(next-minRange[3])%minRange[2]);
	}

}
