package velsato.tools.PictureEdit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SteppedRangeSetTest
{
	@Test
	public void overlappingRangesOfOtherStepsKeepTheirValues() throws InvalidRangeException
	{
		SteppedRangeSet set = new SteppedRangeSet();
		set.addRange(Long.valueOf(0), Long.valueOf(10), Long.valueOf(2), null);
		set.addRange(Long.valueOf(5), Long.valueOf(20), Long.valueOf(3), null);
		assertTrue(set.accepts(Long.valueOf(4)));
		assertTrue(set.accepts(Long.valueOf(8)));
		assertTrue(set.accepts(Long.valueOf(11)));
		assertFalse(set.accepts(Long.valueOf(7)));
	}
}
