/*
 * Checks LongDataType with a choice restriction and an alias table. fromString reads either an
 * alias or a decimal number. checkValue and fromString throw InvalidValueException for a value
 * outside the choices or a text that is neither.
 */
package velsato.util.datatype.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.restrictions.LongChoiceRestriction;

import org.junit.Test;

public class LongDataTypeTest {

	@Test
	public void valuesAreReadByAliasOrNumberAndCheckedAgainstTheChoices() throws Exception {
		LongDataType baud = new LongDataType("Baud rate", "baud", 0);
		LongChoiceRestriction choices = baud.createLongChoiceRestriction();
		LongAliasTable aliases = new LongAliasTable();
		// Each choice gets its alias in the same loop: 9600 is "slow" and 115200 is "fast".
		for (long value : new long[] { 9600, 115200 }) {
			choices.addChoice(value);
			aliases.addAlias(value, value == 9600 ? "slow" : "fast");
		}
		baud.setAliasTable(aliases);

		assertEquals(new Long(115200), baud.fromString("fast"));
		assertEquals(new Long(9600), baud.fromString("9600"));
		// Among the choices, 115200 follows 9600.
		assertEquals(new Long(115200), baud.getNextValue(new Long(9600)));
		baud.checkValue(new Long(9600));
		try {
			baud.checkValue(new Long(4800));
			fail("a value outside the choices passed");
		} catch (InvalidValueException e) {
		}
		try {
			baud.fromString("medium");
			fail("a text that is no alias and no number was read");
		} catch (InvalidValueException e) {
		}
	}
}
