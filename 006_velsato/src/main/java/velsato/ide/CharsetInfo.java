/*
 * Translates between bytes and characters through a table given per charset. getChar reads the
 * entry at a byte's unsigned value, and encode looks each character up in charIndex, which the
 * constructor fills, to find its position. Entries equal to 65533 stay out of the index and read
 * back as '?'. Any two instances of the same concrete class are equal, whatever their id or table.
 */
package velsato.ide;

import java.util.HashMap;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public abstract class CharsetInfo {
	
	public static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.editors.terminal");

	private char[] chars;
	private HashMap charIndex = new HashMap();
	private int id;
	
	public CharsetInfo(int id, char[] chars) {
		this.id = id;
		this.chars = chars;
		for(int i=0;i<this.chars.length;i++) {
			if(this.chars[i] != 65533) {
				charIndex.put(String.valueOf(this.chars[i]),new Integer(i));
			}
		}
	}

	/**
	 * @return id of charset
	 */
	public int getId() {
		return id;
	}
	
	public char getChar(int b) {
		if(chars[b & 0x0ff] == 65533) {
			return '?'; // not mappable
		}
		else {
			return chars[b & 0x0ff];
		}
	}
	
	public byte[] encode(char[] value) {
		byte[] ascii = new byte[value.length];
		for(int i=0;i<value.length;i++) {
			int index = indexOf(value[i]);
			if(index>=0) {
				ascii[i] = (byte) index;
			}
			else {
				// A character missing from the table keeps only its low 8 bits, so 'A' (65)
				// becomes byte 65.
				ascii[i] = (byte) value[i];
			}
		}
		
		return ascii;
	}

	private int indexOf(char c) {
		Integer index = (Integer) charIndex.get(String.valueOf(c));
		if(index != null) {
			return index.intValue();
		}
		return -1;
	}
	
	public String getName() {
		String name = "codepage."+getId();
		String retval = resources.getString(name);
		if(retval.equals(name))
			return "CP "+getId();
		else
			return retval;
	}

	@Override
	public boolean equals(Object other) {
		if(other == this)
			return true;
		if(other == null || !other.getClass().equals(this.getClass()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
