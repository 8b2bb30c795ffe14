package velsato.util.profile;

import static org.junit.Assert.assertEquals;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/**
 * A device profile names itself "name revision (build date)" in the device lists.
 */
public class ProfileTest {

	@Test
	public void aBuildAtNoonShowsItsOwnDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			Profile profile = new Profile();
			// built at 12:30 on 1 January 2006, Central European Time
			profile.identifier = new ProfileIdentifier("Dev", "1.0", "200601011230+0100");
			String day = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
					new SimpleDateFormat("yyyyMMdd").parse("20060101"));
			assertEquals("Dev 1.0 (" + day + ")", profile.toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
