/*
 * Public data holder for one property: its name, unit, integer type code, string value and
 * Description.
 */
package velsato.editor;

import velsato.util.description.Description;

public final class PropertyInfo
{
	public String name, unit;
	public int type;
	public String value;
	public Description description;
	static {
		String[] names = new String[] {
			"boolean",
			"int",
			"String",
			"MacAdress",
			"IPAdress" };

		int[] l = new int[] {
			0x00000001,
			0x00000002,
			0x00000003,
			0x00000004,
			0x00000005 };

		char[] c = new char[] { 'r', 'w' };

		int[] p = new int[] {
			0x00000001,
			0x00000002 };
	}
}
