package velsato.util.datatype.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

public class DataTypeMapperTest {

	private static final String BAUD =
		"<long id='baud' name='Baud rate'><choice value='9600'/><choice value='115200'/></long>";

	@Test
	public void choicesOfALongTypeAreKeptOnLoad() throws Exception {
		LongDataType baud = (LongDataType) new DataTypeMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(BAUD.getBytes("UTF-8"))));
		assertTrue(baud.getRestriction() instanceof ChoiceRestriction);
		assertEquals(Arrays.asList(new Long(9600), new Long(115200)),
				((ChoiceRestriction) baud.getRestriction()).getChoices());
	}
}
