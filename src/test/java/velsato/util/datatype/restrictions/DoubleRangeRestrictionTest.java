package velsato.util.datatype.restrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DoubleRangeRestrictionTest {

	@Test
	public void aValueOutsideAllRangesStepsToTheNearestAllowedValue() throws Exception {
		DoubleRangeRestriction r = new DoubleRangeRestriction();
		r.addRange(new Double(0), new Double(10), new Double(2), new Double(0));
		assertEquals(new Double(0), r.getNextValue(new Double(-1)));
		assertEquals(new Double(10), r.getPreviousValue(new Double(11)));
	}

	@Test
	public void overlappingRangesOfOtherStepsKeepTheirValues() throws Exception {
		DoubleRangeRestriction r = new DoubleRangeRestriction();
		r.addRange(new Double(0), new Double(10), new Double(2), null);
		r.addRange(new Double(5), new Double(20), new Double(3), null);
		assertTrue(r.check(new Double(4)));
		assertTrue(r.check(new Double(8)));
		assertTrue(r.check(new Double(11)));
		assertFalse(r.check(new Double(7)));
	}
}
