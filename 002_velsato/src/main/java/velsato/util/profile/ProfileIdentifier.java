package velsato.util.profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import velsato.editor.VelsaToException2;

/**
 * Profile identifier object
 * 
 * the identifier looks like following:
 * profile_name|build|revision
 * 
 * revision is optional
 * 
 */
public class ProfileIdentifier {

	/**
	 * The name part of the identifier
	 *
	 */
	private String m_name;

	/**
	 * The revision part of the identifier
	 *
	 */
	private String m_revision;

	/**
	 * The build part of the identifier
	 *
	 */
	private String m_build;

	/**
	 * The vendor string this identifier was parsed from, if any
	 */
	private String m_vendorString;

	/**
	 * Constructor.
	 * 
	 * @param vendorString
	 *            The vendor string to convert to profile identifier.
	 * @throws VelsaToException2
	 *             Thrown if the profile description is incomplete or invalid.
	 */
	public ProfileIdentifier(String vendorString) throws VelsaToException2 {

		// sanity check
		if (vendorString == null) {
			throw new VelsaToException2("Null argument");
		}

		// store the vendor string
		m_vendorString = vendorString;

		// create a stringtokenizer for the vendor string
		StringTokenizer tokenizer = new StringTokenizer(vendorString, "|");

		// count the tokens
		int tokens = tokenizer.countTokens();

		// minimum 2: name and date
		if (tokens < 2) {
			// Empty tokens are skipped, so "a||b" counts as two tokens.
			throw new VelsaToException2("Unknown identifier");
		}

		// remember the tokens
		String[] tokenArray = new String[tokens];
		for (int i = 0; i < tokens; i++) {
			if (tokenizer.hasMoreTokens()) {
				tokenArray[i] = tokenizer.nextToken();
			} else {
				break;
			}
		}

		m_name = tokenArray[0];
		// Only the first hyphen changes: "VelsaTo-X-1" becomes "VelsaTo/X-1".
		if (m_name.startsWith("VelsaTo-"))
			m_name = m_name.replaceFirst("-", "/");

		// start where name ends.
		for (int i = 1; i < tokens; i++) {

			// we need a build date
			if (m_build == null && isBuildDate(tokenArray[i])) {
				// Token order after the name is free: the first date-parsable token is the build,
				// the first other revision-shaped token the revision, and the rest are dropped.
				m_build = tokenArray[i];
			} else
			// we need a revision
			if (m_revision == null && isRevision(tokenArray[i])) {
				m_revision = tokenArray[i];
			}
		}

		if (m_build == null) {
			// A revision is optional, but without a build the string is rejected.
			throw new VelsaToException2("Invalid tokens, no build date!");
		}

	}

	/**
	 * Constructor.
	 */
	public ProfileIdentifier(String name, String revision, String build) {
		m_name = name;
		m_revision = revision;
		m_build = build;
	}

	public int hashCode() {
		return ("ProfileID" + m_name + "|" + m_revision).hashCode();
	}

	/**
	 * checks whether the given string is valid build string.
	 * 
	 * @param dateString
	 *            The (build, date) String to check.
	 * @return <code>true</code> if the given string is valid build string.
	 */
	private boolean isBuildDate(String dateString) {

		String pattern = null;

		// Only lengths 8, 12, 14, 17 and 19 can be build dates, and the length picks the pattern.
		switch (dateString.length()) {
		case 8:
			pattern = "yyyyMMdd";
			break;
		case 12:
			pattern = "yyyyMMddHHmm";
			break;
		case 14:
			pattern = "yyyyMMddHHmmss";
			break;
		case 17:
			pattern = "yyyyMMddHHmmZZZZZ";
			break;
		case 19:
			pattern = "yyyyMMddHHmmssZZZZZ";
			break;
		default:
			return false;
		}

		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);

		try {
			sdf.parse(dateString);
		} catch (ParseException e) {
			return false;
		}

		return true;
	}

	/**
	 * checks whether the given string is a valid revision string.
	 * 
	 * @param revString
	 *            The revision String to check.
	 * @return <code>true</code> if the given string is valid revision string.
	 */
	private boolean isRevision(String revString) {
		// Digits, dots or plus signs ending in a digit: "1.2.3" and "12" pass, "5" and "1." do
		// not.
		return revString.matches("[\\d+\\.]+\\d+");
	}

	/**
	 * Get the build part
	 * 
	 * @return The build part
	 */
	public String getBuild() {
		return m_build;
	}

	/**
	 * Get the name part
	 * 
	 * @return The name part
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Get the revision part
	 * 
	 * @return The revision part
	 */
	public String getRevision() {
		return m_revision;
	}

	public String getVendorString() {
		if (m_vendorString != null) {
			return m_vendorString;
		} else {
			// Without a parsed vendor string this rebuilds one, printing "null" for a missing
			// revision.
			return toString();
		}
	}

	public String toString() {
		return m_name + "|" + m_build + "|" + m_revision;
	}

	public String getURIFragment() {
		return m_name + "_" + m_build + "_" + m_revision;
	}

	public boolean equals(Object obj) {

		// fast exit
		if (obj == this) {
			return true;
		}

		// an object of the type profile identifier
		if (obj instanceof ProfileIdentifier) {

			ProfileIdentifier identifier = (ProfileIdentifier) obj;

			// A null name never equals another instance.
			if (m_name == null || !m_name.equals(identifier.m_name)) {
				return false;
			}

			// Builds match when one starts with the other, so an 8-digit build equals a 14-digit
			// one beginning with it.
			if (m_build != null && identifier.m_build != null
					&& (m_build.startsWith(identifier.m_build) || identifier.m_build
							.startsWith(m_build))) {

				if (m_revision != null && identifier.m_revision != null
						&& m_revision.equals(identifier.m_revision)) {
					return true;

				} else {

					// With a null revision on either side, the two are equal only when both are
					// null.
					return (m_revision == identifier.m_revision);

				}
			}

			else if (m_build == null && identifier.m_build == null) {

				if (m_revision != null && m_revision.equals(identifier.m_revision)) {

					return true;

				} else {
					
					return (m_revision == identifier.m_revision);

				}
			}

		}

		return false;
	}
}
