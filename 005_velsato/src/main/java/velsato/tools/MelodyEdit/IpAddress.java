/*
 * Holds a four-byte address on top of BinaryValue and converts between dotted text and raw bytes.
 * toBytes checks text through parseOctets, format turns the inherited data array back into dotted
 * decimal, and equals compares that array byte by byte.
 */
package velsato.tools.MelodyEdit;

import java.util.StringTokenizer;

public final class IpAddress extends BinaryValue {
  public IpAddress(String bytes) throws InvalidAddressException {
    super(bytes);
  }

  public IpAddress(byte[] bytes) throws InvalidAddressException {
    super(bytes);
  }

  public final void setBytes(byte[] bytes) throws InvalidAddressException {
    // Null, or any length other than four, raises InvalidAddressException.
    if (bytes == null || bytes.length != 4) {
    	throw new InvalidAddressException("Not a valid IP address.");
    }
  }

  public final byte[] toBytes(String bytes) throws InvalidAddressException {
    byte[] tmp;
    if ((tmp = parseOctets(bytes)) == null) {
      throw new InvalidAddressException("Not a valid IP address: " + bytes);
    }
    return tmp;
  }

  private static byte[] parseOctets(String s) {
    // The pattern needs exactly four groups of one to three digits, split by colon, hyphen or dot,
    // as in "10-0-0-7". The tokenizer splits on the same characters, so idx ends at 4.
    if (!s.matches("(([0-9]{1,3}[:\\-\\.]){3})([0-9]{1,3})")) return null;
    StringTokenizer st = new StringTokenizer(s, ":-.");
    byte[] ret = new byte[4];
    int idx = 0;
    while (st.hasMoreTokens()) {
      int b = Integer.parseInt(st.nextToken());
      // The pattern allows values up to 999, so this check returns null for values such as 300. A
      // value of 200 is stored as byte -56.
      if (b < 0 || b > 255) return null;
      ret[idx++] = (byte) (b & 0xFF);
    }
    return ret;
  }

  private static String format(byte[] a) {
    // Null bytes give null text.
    if (a == null) return null;
    String s = "";
    for (int i = 0; i < a.length - 1; i++)
      s += String.valueOf((int) a[i] & 0xff) + ".";
    s += String.valueOf((int) a[a.length - 1] & 0xff);
    return s;
  }

  public final String toString() {
    return format(data);
  }

  public final boolean equals(Object obj) {
    IpAddress v;
    if (obj == this)
      return true;
    if (obj instanceof IpAddress) {
      v = (IpAddress) obj;
      byte[] a1 = data;
      byte[] a2 = v.data;
      // A null array on either side makes the two unequal, even when both arrays are null.
      if (a1 == null || a2 == null || a1.length != a2.length)
        return false;
      for (int i = 0; i < a1.length; i++) {
        if (a1[i] != a2[i])
          return false;
      }
      return true;
    }
    return false;
  }

}
