/*
 * The four corners where a probe body can place its ball.
 */
package velsato.editor;

public enum ProbeCorner {
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;

	public static ProbeCorner[] copyValues() {
		return (ProbeCorner[]) values().clone();
	}
}
