/*
 * Holds a four-byte IPv4 address on top of BinaryValue and converts between text and bytes. Text
 * must match four groups of one to three digits separated by ':', '-' or '.', and each part must
 * be in the range 0 to 255; otherwise InvalidAddressException is raised. toString always renders
 * the bytes with '.' separators, and equality compares byte contents.
 */
package velsato.tools.FontEdit;

import java.util.StringTokenizer;

/**
 * Representation of an IP address.
 */
public final class IpAddress
    extends BinaryValue
{

    public IpAddress(byte b[])
        throws InvalidAddressException
    {
        super(b);
    }

    public IpAddress(java.lang.String address)
        throws InvalidAddressException
    {
        super(address);
    }

    public final void setBytes(byte b[]) throws InvalidAddressException
    {
        // Accepts only a non-null array of exactly four bytes.
        if (b == null || b.length != 4)
        {
            throw new InvalidAddressException("Not a valid IP address.");
        }
        else
        {
            return;
        }
    }

    public final byte[] toBytes(java.lang.String address) throws InvalidAddressException
    {
        byte b[];
        if ((b = parseAddress(address)) == null)
        {
            throw new InvalidAddressException("Not a valid IP address: "
                + address);
        }
        else
        {
            return b;
        }
    }

    private static byte[] parseAddress(java.lang.String ip)
    {
        byte b[] = null;
        // The pattern limits each part to three digits, so 999 passes it and is caught by the
        // range check below; for example, "10-0:0.1" matches and yields the bytes 10, 0, 0, 1.
        if (ip.matches("(([0-9]{1,3}[:\\-\\.]){3})([0-9]{1,3})"))
        {
            b = new byte[4];
            int x = 0;
            String token;
            int val;
            // The loop update stores each value after its range check, masked to eight bits, so
            // 200 becomes byte -56.
            for (StringTokenizer stringTokenizer = new StringTokenizer(
                ip, ":-."); stringTokenizer.hasMoreTokens(); b[x++] = (byte)(0xff & val))
            {
                token = stringTokenizer.nextToken();
                val = Integer.parseInt(token);
                if (val < 0 || val > 255)
                {
                    return null;
                }
            }
        }
        // Null when the pattern did not match.
        return b;
    }

    private static java.lang.String formatAddress(byte b[])
    {
        String ip = "";
        if (b == null)
        {
            return null;
        }
        for (int x = 0; x < b.length - 1; x++)
        {
            ip = ip + String.valueOf(0xff & b[x]) + ".";
        }

        ip = ip + String.valueOf(0xff & b[b.length - 1]);
        return ip;
    }

    public final java.lang.String toString()
    {
        return formatAddress(data);
    }

    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof IpAddress))
        {
            return false;
        }
        else
        {
            IpAddress bv = (IpAddress) obj;
            byte[] bytes1 = data;
            byte[] bytes2 = bv.data;
            // Null data on either side or differing lengths count as unequal, even when both sides
            // are null.
            if (bytes1 == null || bytes2 == null ||
                bytes1.length != bytes2.length)
            {
                return false;
            }
            for (int c = 0; c < bytes1.length; c++)
            {
                if (bytes1[c] != bytes2[c])
                {
                    return false;
                }
            }
            return true;
        }
    }
}
