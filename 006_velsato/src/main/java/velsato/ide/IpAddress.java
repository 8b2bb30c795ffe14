/*
 * Holds an IP address as raw bytes in a binary value and converts it to and from dotted text. Text
 * goes through parseAddress, is checked by parse, and is printed by format, which toString also
 * uses. Equality compares the bytes.
 */
package velsato.ide;

import java.net.InetAddress;
import java.util.StringTokenizer;

public final class IpAddress extends BinaryValue {
	
	public IpAddress(byte[] data) throws TlvException {
		super(data);
	}
	/**
	 * Assigns the address bytes directly, without the four-byte check that setData makes.
	 */
	public IpAddress(InetAddress address) {
		this.data = address.getAddress();
	}

	public IpAddress(String address) throws TlvException {
		super(address);
	}

	@Override
	public final void setData(byte[] data) throws TlvException {
		if(data==null||data.length!=4)
			throw new TlvException("Not a valid IP address.");
		this.data = data;
	}
	
	@Override
	public final byte[] parse(String address) throws TlvException {
		byte mac[] = parseAddress(address);
		if(mac==null)
			throw new TlvException("Not a valid IP address: "+address);
		return mac;
	}
	
	public static byte[] parseAddress(String address) {
		if(address.matches("(([0-9]{1,3}[:\\-\\.]){3})([0-9]{1,3})")) {
			byte[] mac = new byte[4];
			StringTokenizer st = new StringTokenizer(address,":-.");
			int i = 0;
			while(st.hasMoreTokens()) {
				int g = Integer.parseInt(st.nextToken());
				if(g<0||g>255)
					return null;
				mac[i] = (byte)(g&0xFF);
				i++;
			}	
			return mac;
		}
		return null;
	}

	/**
	 * Each byte is masked with 0xFF so that values above 127 print unsigned: a stored (byte)192
	 * prints as 192, not -64.
	 */
	public static String format(byte[] bytes) {
		if(bytes==null)
			return null;
		String str = "";
		for(int i=0; i<bytes.length-1; i++)
			str+=String.valueOf(bytes[i]&0xFF)+'.';
		str+=String.valueOf(bytes[bytes.length-1]&0xFF);
		return str;
	}
	
	@Override
	public final String toString() {
		return format(data);
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(obj==this)
			return true;
		// Equal only when both sides hold arrays of the same length with identical bytes. A null
		// array on either side makes them unequal.
		if(obj instanceof IpAddress) {
			IpAddress other = (IpAddress)obj;
			byte data[] = this.data;
			byte data2[] = other.data;
			if(data==null||data2==null||data.length!=data2.length)
				return false;
			for(int i=0; i<data.length; i++)
				if(data[i]!=data2[i])
					return false;
			return true;
		} 
		else {
			return false;
		}
	}
}
