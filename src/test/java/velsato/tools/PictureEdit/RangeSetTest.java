package velsato.tools.PictureEdit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeSetTest
{
	@Test
	public void overlappingRangesOfOtherStepsKeepTheirValues() throws InvalidRangeException
	{
		RangeSet set = new RangeSet();
		set.addRange(Double.valueOf(0), Double.valueOf(10), Double.valueOf(2), null);
		set.addRange(Double.valueOf(5), Double.valueOf(20), Double.valueOf(3), null);
		assertTrue(set.accepts(Double.valueOf(4)));
		assertTrue(set.accepts(Double.valueOf(11)));
		assertFalse(set.accepts(Double.valueOf(7)));
	}
}
