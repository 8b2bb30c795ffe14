package velsato.ide;

import java.util.StringTokenizer;

/**
 * A class holding the MAC Address.
 * 
 */
public final class MacAddress extends BinaryValue {
	/**
	 * Constructor of the MAC Address.
	 * 
	 * @param data
	 *            The 48 bit MAC Address.
	 * @throws TlvException
	 */
	public MacAddress(byte[] data) throws TlvException {
		super(data);
	}

	/**
	 * Constructor of the MAC Address.
	 * 
	 * @param macString
	 *            A string with the MAC Address.
	 * @throws TlvException
	 */
	public MacAddress(String macString) throws TlvException {
		super(macString);

	}

	/**
	 * Checks that the data is a valid 48 bit MAC Address.
	 * 
	 * @param data
	 *            The 48 bit Address.
	 */
	@Override
	public final void setData(byte[] data) throws TlvException {
		// Only exactly six bytes pass; null or any other length is rejected.
		if (data == null || data.length != 6)
			throw new TlvException("Not a valid MAC address");
	}

	/**
	 * Parses a string to the MAC bytes.
	 * 
	 * @param macString
	 *            A string with the MAC Address of a Device.
	 */
	@Override
	public final byte[] parse(String macString) throws TlvException {
		byte[] mac = parseMacString(macString);
		if (mac == null)
			throw new TlvException("Not a valid MAC address: " + macString);

		return mac;
	}

	/**
	 * Parses a string to the MAC bytes.
	 * 
	 * @param macString
	 *            A string with the MAC Address of a device.
	 * @return A byte array with the MAC, or null if the string is no MAC address
	 */
	private static byte[] parseMacString(String macString) {
		// Accepts one or two hex digits per group, separated by ':', '-' or '.', and mixing is
		// allowed. For example "0:1A-2b.3.4.5" gives 00 1A 2B 03 04 05.
		if (!macString
				.matches("(([a-fA-F0-9]{1,2}(:|-|\\.)){5})([a-fA-F0-9]{1,2})"))
			return null;

		byte[] mac = new byte[6];

		int i = 0;
		// The regex guarantees six tokens, so i stays within 0..5.
		StringTokenizer st = new StringTokenizer(macString, ":-.");

		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			mac[i++] = (byte) (Integer.parseInt(s, 0x10) & 0xFF);
		}

		return mac;
	}

	/**
	 * Formatting the MAC Address to a readable string.
	 * 
	 * @param mac
	 *            The MAC in bytes.
	 * @return The formatted MAC in a String.
	 */
	public static String formatMac(byte[] mac) {
		if (mac == null)
			return null;

		String s = "";
		int posNull = 1;
		// Each byte becomes two lowercase hex digits joined by colons, for example {0x0A, 0xFF,
		// ...} gives "0a:ff:..."; the last byte follows the loop without a trailing colon.
		for (int i = 0; i < mac.length - 1; i++) {
			if ((mac[i] & 0xFF) < 0x10) {
				s += "0";
			}

			s += Integer.toHexString((mac[i] & 0xFF)) + ":";
		}
		if ((mac[mac.length - posNull] & 0xFF) < 0x10) {
			s += "0";
		}

		s += Integer.toHexString((mac[mac.length - posNull] & 0xFF));
		return s;
	}

	/**
	 * Implementing the toString method.
	 * 
	 * @return A formatted String with the MAC Address.
	 */
	@Override
	public final String toString() {
		return formatMac(data);
	}

	/**
	 * Checks the equality of the address bytes.
	 * 
	 * @param other
	 *            A MAC Address.
	 * @return true or false.
	 */
	@Override
	public final boolean equals(Object other) {
		if (other == this)
			return true;

		// Equal only when both have non-null data of the same length and bytes; null data is
		// unequal except for the same instance.
		if (other instanceof MacAddress) {
			MacAddress pmo = (MacAddress) other;
			byte[] a1 = this.data;
			byte[] a2 = pmo.data;
			if ((a1 != null) && (a2 != null)) {
				if (a1.length == a2.length) {
					for (int i = 0; i < a1.length; i++) {
						if (a1[i] != a2[i])
							return false;
					}
					return true;
				}
			}
		}
		return false;
	}
}
