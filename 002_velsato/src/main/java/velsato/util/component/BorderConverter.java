package velsato.util.component;

import velsato.editor.EnumCodec;
import velsato.util.xml.XMLException;

/**
 * Converts the border a connector is aligned to (IfConnector.ALIGN_*) to its name and back.
 * BORDER_NAMES stays sorted, because the names are found by binary search; BORDER_VALUES keeps
 * the same order.
 */
public abstract class BorderConverter {

	public final static String[] BORDER_NAMES = {
		"bottom", "left", "right", "top"
	};

	public final static int[] BORDER_VALUES = {
		IfConnector.ALIGN_BOTTOM, IfConnector.ALIGN_LEFT, IfConnector.ALIGN_RIGHT, IfConnector.ALIGN_TOP
	};

	public static String serializeBorder(int border) throws XMLException {
		return EnumCodec.toName(border, BORDER_VALUES, BORDER_NAMES);
	}

	public static int deserializeBorder(String border) throws XMLException {
		return EnumCodec.toValue(border, BORDER_VALUES, BORDER_NAMES);
	}
}
