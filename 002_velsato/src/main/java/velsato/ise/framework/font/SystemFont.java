/*
 * Font backed by the utility layer's system font.
 */
package velsato.ise.framework.font;

public class SystemFont extends Font {
	public SystemFont() {
		super(new velsato.util.display.swt.font.SystemFont());
	}
}
