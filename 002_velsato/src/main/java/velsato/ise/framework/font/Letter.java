/*
 * Wraps a velsato.util.display.swt.font.Letter and forwards every call to it, so pixel edits and
 * left or right bounds set through this class change the wrapped instance.
 */
package velsato.ise.framework.font;

public class Letter {
	private velsato.util.display.swt.font.Letter letter;

	public Letter(final velsato.util.display.swt.font.Letter letter) {
		this.letter = letter;
	}
	
	public Letter(final int unicode, final int width) {
		letter = new velsato.util.display.swt.font.Letter(unicode, width);
	}
	
	@Override
	public boolean equals(final Object object) {
		// Two wrappers are equal when their wrapped letters are equal, while any other object,
		// including a bare swt Letter, goes straight to the wrapped letter's equals.
		if (object instanceof Letter) {
			return letter.equals(((Letter) object).letter);
		}
		return letter.equals(object);
	}
	
	public int getLeft() {
		return letter.getLeft();
	}

	public velsato.util.display.swt.font.Letter getLetter() {
		return letter;
	}
	
	public boolean[][] getPixels() {
		return letter.getPixels();
	}
	
	public int getRight() {
		return letter.getRight();
	}
	
	public int getSize() {
		// Reads the wrapped letter's size field directly, as no getter is called.
		return letter.size;
	}
	
	public int getUnicode() {
		return letter.getUnicode();
	}
	
	public int getWidth() {
		return letter.getWidth();
	}
	
	public void setLeft(int left) {
		letter.setLeft(left);
	}
	
	public void setPixel(final int x, final int y, final boolean pixel) {
		letter.setPixel(x, y, pixel);
	}
	
	public void setRight(final int right) {
		letter.setRight(right);
	}
	
}
