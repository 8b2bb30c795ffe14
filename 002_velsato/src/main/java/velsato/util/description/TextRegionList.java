package velsato.util.description;

import java.util.ArrayList;

/**
 * List of TextRegion elements.
 */
public class TextRegionList
	extends ArrayList
{
	/**
	 * The list does not restrict element types, so TextRegion is kept only by the code that uses
	 * it.
	 */
	private static final long serialVersionUID = 1L;
}
