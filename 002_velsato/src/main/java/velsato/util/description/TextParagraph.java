package velsato.util.description;

/*
 * Representation of a single paragraph that keeps a number of TextRegion elements.
 */
public class TextParagraph
{
	/**
	 * These are the values for align.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_BLOCK = 3;

	public int align;
	public TextRegionList text = new TextRegionList();
}
