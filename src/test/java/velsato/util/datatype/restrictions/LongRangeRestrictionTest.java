package velsato.util.datatype.restrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import velsato.util.datatype.exceptions.InvalidRestrictionException;

import org.junit.Test;

public class LongRangeRestrictionTest {

	@Test
	public void valuesMustLieInARangeOnAStepFromTheOffset() throws Exception {
		LongRangeRestriction r = new LongRangeRestriction();
		r.addRange(new Long(0), new Long(10), new Long(2), null);
		assertTrue(r.check(new Long(4)));
		assertFalse(r.check(new Long(7)));
		assertFalse(r.check(new Long(12)));
		try {
			r.addRange(new Double(1.5), new Long(3), null, null);
			fail("a range of no whole numbers was taken");
		} catch (InvalidRestrictionException e) {
		}
		try {
			r.addRange(new Long(5), new Long(3), null, null);
			fail("a range with low above high was taken");
		} catch (InvalidRestrictionException e) {
		}
	}

	@Test
	public void overlappingRangesOfOtherStepsKeepTheirValues() throws Exception {
		LongRangeRestriction r = new LongRangeRestriction();
		r.addRange(new Long(0), new Long(10), new Long(2), null);
		r.addRange(new Long(5), new Long(20), new Long(3), null);
		assertTrue(r.check(new Long(4)));
		assertTrue(r.check(new Long(8)));
		assertTrue(r.check(new Long(11)));
		assertFalse(r.check(new Long(7)));
	}

	@Test
	public void nextAndPreviousValueAreAllowedValues() throws Exception {
		LongRangeRestriction r = new LongRangeRestriction();
		r.addRange(new Long(0), new Long(1), null, null);
		r.addRange(new Long(5), new Long(20), new Long(3), new Long(0));
		Object next = r.getNextValue(new Long(1));
		assertEquals(new Long(6), next);
		assertTrue(r.check(next));
		assertEquals(new Long(1), r.getPreviousValue(new Long(6)));
		// At the end a plain range stays, a circular one starts over.
		assertEquals(new Long(18), r.getNextValue(new Long(18)));
		r.setCircular(true);
		assertEquals(new Long(0), r.getNextValue(new Long(18)));
	}
}
