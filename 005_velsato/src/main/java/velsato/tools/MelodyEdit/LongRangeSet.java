package velsato.tools.MelodyEdit;

final
public 
class LongRangeSet
implements NumberSet
{
	
	private java.util.List ranges = new java.util.ArrayList();
	
	/**
	 * A null min, max or step becomes Long.MIN_VALUE, Long.MAX_VALUE or 1. A null offset becomes
	 * min, or 0 when min is null too. Non-integral numbers, min > max and step 0 are rejected.
	 */
	public final void addRange(Number min, Number max, Number step, Number offset)
	throws DatatypeException
	{
		if(offset == null) {
			if(min != null)
				offset = min;
			else
				offset = 0L;
		}
		if(min == null)
			min = Long.MIN_VALUE;
		if(max == null)
			max = Long.MAX_VALUE;
		if(step == null)
			step = 1L;
		
		// Check datatype and datavalue
		if(min.longValue() != min.doubleValue() ||
				max.longValue() != max.doubleValue() ||
				step.longValue() != step.doubleValue() ||
				offset.longValue() != offset.doubleValue() ||
				min.longValue() > max.longValue() || 
				step.longValue() == 0) {
			throw new DatatypeException("Invalid ranges specified!");
		}
		
		mergeRange(min.longValue(), max.longValue(), step.longValue(), offset.longValue());
	}
	
	/**
	 * Overlapping ranges of the same step on the same offset grid are absorbed into the union of
	 * bounds. Ranges of other steps, and ranges that only share an endpoint, e.g. [0,5] and [5,9],
	 * stay separate. The scan repeats because a widened range may overlap others.
	 */
	private void mergeRange(long min, long max, long step, long offset)
	throws DatatypeException
	{
		// Merge overlapping ranges until none is left, then store the result
		
		int t = 1;
		while(t != 0) {
			t = 0;
			Object r;
			
			// Check for overlapping ranges
			for(int i=0; i<ranges.size(); i++) {
				long r0 = ((long[])(r = ranges.get(i)))[0];
				long r1 = ((long[])r)[1];
				
				if((r1 <= min || r0 >= max) && !(r0 == min && r1 == max)
						|| ((long[])r)[2] != step || (((long[])r)[3] - offset) % step != 0) {
					// No intersection, or other steps
					continue;
				}
				min = Math.min(min, r0);
				max = Math.max(max, r1);
				ranges.remove(r);
				t = 1;
				break;
			}
			if(t == 0)
				ranges.add(new long[] {min, max, step, offset});
		}
	}

	/**
	 * An empty set accepts every value. Any range holding the value on one of its steps accepts
	 * it, e.g. [0,10] with step 3 and offset 1 accepts 4 but rejects 5.
	 */
	public final boolean contains(Object value) {
		if(ranges.size() == 0)
			return true;
		long l = ((Number) value).longValue();
		for(int i=0; i<ranges.size(); i++) {
			long[] range = (long[]) ranges.get(i);
			long min = range[0];
			long max = range[1];
			if(min <= l && max >= l) {
				long step = range[2];
				long offset = range[3];
				if((l - offset) % step == 0)
					return true;
			}
		}
		return false;
	}

}
