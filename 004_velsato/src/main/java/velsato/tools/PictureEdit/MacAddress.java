/*
 * Holds a six-byte MAC address on top of BinaryValue. parse uses parseMac, which checks the whole
 * string against a regex before splitting it on separators, and rejects any failure with
 * ParseFailureException. setData rejects null or any array not six bytes long. toString prints
 * each byte as two lowercase hex digits joined by ':'.
 */
package velsato.tools.PictureEdit;

import java.util.StringTokenizer;

/**
 * This data type represents a six byte MAC address. It is parsed from hex groups separated
 * by ':', '-' or '.' and formatted with ':' as separator.
 */
public final class MacAddress extends BinaryValue
{
	public MacAddress(byte[] data) throws ParseFailureException
	{
		super(data);
	}

	public MacAddress(String value) throws ParseFailureException
	{
		super(value);
	}

	public final void setData(byte[] data) throws ParseFailureException
	{
		if (data == null || data.length != 6)
		{
			throw new ParseFailureException("Not a valid MAC address");
		}
	}

	public final byte[] parse(String str) throws ParseFailureException
	{
		byte[] data;

		if ((data = parseMac(str)) == null)
		{
			throw new ParseFailureException("Not a valid MAC address: " + str);
		}

		return data;
	}

	private static byte[] parseMac(String str)
	{
		// The regex requires exactly six groups of one or two hex digits with five separators, so
		// the tokenizer yields six tokens and pos never passes 5. Mixed separators such as
		// "1-2:3.4:5:6" are accepted.
		if (str.matches("(([a-fA-F0-9]{1,2}(:|-|\\.)){5})([a-fA-F0-9]{1,2})"))
		{
			byte[] data = new byte[6];
			int pos = 0;
			StringTokenizer st = new StringTokenizer(str, ":-.");
			while (st.hasMoreTokens())
			{
				data[pos] = (byte)(Integer.parseInt(st.nextToken(), 16) & 0xFF);
				pos++;
			}
			return data;
		}
		return null;
	}



	private static String formatMac(byte[] b)
	{
		if (b == null)
		{
			return null;
		}
		String tmp = "";
		for (int i = 0; i < b.length-1; i++)
		{
			// Pads one-digit bytes, so "1-2-3-4-5-6" parsed and then formatted gives
			// "01:02:03:04:05:06".
			if ((b[i] & 0xFF) < 16)
			{
				tmp += "0";
			}
			tmp += (Integer.toHexString(b[i] & 0xFF) + ":");
		}
		if ((b[b.length-1] & 0xFF) < 16)
		{
			tmp += "0";
		}
		tmp += Integer.toHexString(b[b.length-1] & 0xFF);
		return tmp;
	}

	public final String toString()
	{
		return formatMac(this.data);
	}

	/**
	 * Compares byte by byte; an address whose data is null equals only itself.
	 */
	public final boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (obj instanceof MacAddress)
		{
			byte a[] = this.data;
			byte b[] = ((MacAddress) obj).data;
			if ((a == null) || (b == null) || (a.length != b.length)) return false;
			for (int i = 0; i < a.length; i++)
			{
				if (a[i] != b[i]) return false;
			}
			return true;
		}
		return false;
	}
}
