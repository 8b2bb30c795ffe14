package velsato.util.profile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import velsato.tools.PictureEdit.SettingsException;

/**
 * Class for profile identification. Immutable.
 */
public class ProfileIdentifier {

	/** Name of the profile */
	private String m_name;

	/** Revision of the profile */
	private String m_revision;

	/** Build number of profile */
	private String m_build;

	/** String this identifier was parsed from; null if built from its parts */
	private String m_vendorString;

	/**
	 * The input has the form "name|token|...", and at least two non-empty tokens are required,
	 * since consecutive '|' are skipped. If no token looks like a build date, construction fails.
	 */
	public ProfileIdentifier(String vendorString)
			throws SettingsException {
		StringTokenizer st;
		int count;
		if (vendorString == null) {
			throw new SettingsException("Null argument");
		}
		m_vendorString = vendorString;
		st = new StringTokenizer(vendorString, "|");
		if ((count = st.countTokens()) < 2) {
			throw new SettingsException("Unknown identifier");
		}
		String[] parts = new String[count];
		for (int i = 0; i < count; i++) {
			if (st.hasMoreTokens()) {
				parts[i] = st.nextToken();
			} else
				break;
		}
		m_name = parts[0];
		// Only the first '-' is replaced: "VelsaTo-Foo" becomes "VelsaTo/Foo".
		if (m_name.startsWith("VelsaTo-")) {
			m_name = m_name.replaceFirst("-", "/");
		}
		// Tokens are classified in order, and the first match of each kind wins while the rest are
		// ignored. The build test runs first because an all-digit date token also matches the
		// revision pattern. The revision may stay null.
		for (int i = 1; i < count; i++) {
			if (m_build == null && isBuildDate(parts[i])) {
				m_build = parts[i];
			} else if (m_revision == null && isRevision(parts[i])) {
				m_revision = parts[i];
			}
		}
		if (m_build == null ) {
			throw new SettingsException("Invalid tokens, no build date!");
		}
	}

	/**
	 * @param name
	 *            name of profile
	 * @param revision
	 *            revision of profile
	 * @param build
	 *            build date of profile
	 */
	public ProfileIdentifier(String name, String revision, String build) {
		m_name = name;
		m_revision = revision;
		m_build = build;
	}

	/**
	 * Hash code derived from name and revision; the build is left out because equals accepts
	 * build dates where one is a prefix of the other.
	 */
	public int hashCode() {
		return ("ProfileID" + m_name + "|" + m_revision).hashCode();
	}

	/**
	 * Returns true if the given <code>String</code> argument can be parsed to
	 * valid date.
	 * 
	 * @param build
	 *            suspected build string
	 * @return true, if it represents a date, false otherwise.
	 */
	private boolean isBuildDate(String build) {
		SimpleDateFormat f;
		/* list of known formats */
		final String[] formats = { "yyyyMMdd", "yyyyMMddHHmm", "yyyyMMddHHmmss",
				"yyyyMMddHHmmZZZZZ", "yyyyMMddHHmmssZZZZZ" };
		// The length selects the pattern. The zoned forms add five characters such as "+0100"
		// (12+5=17, 14+5=19). Parsing is lenient by default, so out-of-range fields roll over
		// instead of failing.
		final int[] lengths = { 8, 12, 14, 17, 19 };
		String pattern;
		int index;
		declareLoop:
		{
			int length = build.length();
			for (int i = 0; i < lengths.length; i++) {
				if (length == lengths[i]) {
					index = i;
					break declareLoop;
				}
			}
			return false;
		}

		pattern = formats[index];
		f = new SimpleDateFormat(pattern);
		try {
			f.parse(build);
			return true;
		} catch (ParseException pe) {
			// nothing to do - this might be a date in wrong format
		}
		return false;
	}

	/**
	 * @return true, if the given parameter may be a revision string
	 */
	private boolean isRevision(String revision) {
		// Accepts at least two characters made of digits, '.' or '+', ending in a digit. "1.2.3"
		// and "12" match, while "1" alone does not.
		return revision.matches("[\\d+\\.]+\\d+");
	}

	/**
	 * @return build date of the profile's target
	 */
	public String getBuild() {
		return m_build;
	}

	/**
	 * @return name of the profile's target
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return revision of the profile's target
	 */
	public String getRevision() {
		return m_revision;
	}

	/**
	 * @return the String, this identifier was constructed with
	 */
	public String getVendorString() {
		// Falls back to name|build|revision, which may not match the token order of a parsed
		// string.
		return (m_vendorString != null) ? m_vendorString : toString();
	}

	public String toString() {
		// A null part is printed as "null".
		return m_name + "|" + m_build + "|" + m_revision;
	}

	/**
	 * Returns name, build and revision joined by underscores.
	 */
	public String getURIFragment() {
		return m_name + "_" + m_build + "_" + m_revision;
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof ProfileIdentifier) {
			ProfileIdentifier other = (ProfileIdentifier) obj;
			/* comparison for not null names */
			if (m_name != null && m_name.equals(other.m_name)) {
				/* both build dates are not null */
				if (m_build != null && other.m_build != null
						&& (m_build.startsWith(other.m_build)
								|| other.m_build.startsWith(m_build))) {
					/* comparison for not null revisions */
					if (m_revision != null && other.m_revision != null
							&& m_revision.equals(other.m_revision))
						return true;
					/* both null? - acceptable */
					if (m_revision == other.m_revision)
						return true;
					return false;
				}
				/* both null? - acceptable */
				if (m_build == null && other.m_build == null) {
					if (m_revision != null && m_revision.equals(other.m_revision))
						return true;
					/* both null? - acceptable */
					if (m_revision == other.m_revision)
						return true;
					return false;
				}

			}
		}
		return false;
	}

}
