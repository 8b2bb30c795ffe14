package velsato.util.drawing.attributes;

import velsato.editor.EnumCodec;
import velsato.util.xml.XMLException;

/**
 * Both directions depend on the name and value arrays in Linecap staying in matching order.
 */
public abstract class LinecapConverter {

	/**
	 * Serialize the linecap value to a linecap name 
	 * of available.
	 */
	public static String serializeLinecap(int linecap) throws XMLException { 
		return EnumCodec.toName(linecap, 
			Linecap.LINECAP_VALUES, 
			Linecap.LINECAP_NAMES);
	}
	
	/**
	 * Deserialize the linecap name to an linecap value.
	 */
	public static int deserializeLinecap(String linecap) throws XMLException { 
		return EnumCodec.toValue(linecap, 
				Linecap.LINECAP_VALUES, 
				Linecap.LINECAP_NAMES);
	}
}
