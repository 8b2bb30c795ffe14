package velsato.util.datatype.restrictions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoubleRangeRestrictionTest {

	@Test
	public void aValueOutsideAllRangesStepsToTheNearestAllowedValue() throws Exception {
		DoubleRangeRestriction r = new DoubleRangeRestriction();
		r.addRange(new Double(0), new Double(10), new Double(2), new Double(0));
		assertEquals(new Double(0), r.getNextValue(new Double(-1)));
		assertEquals(new Double(10), r.getPreviousValue(new Double(11)));
	}
}
