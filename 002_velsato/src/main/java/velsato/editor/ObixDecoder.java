package velsato.editor;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the XML text written by ObixEncoder back into an oBIX object tree. Unknown elements
 * become plain objects.
 */
public final class ObixDecoder {

	/** element name -> class of the object */
	private static final HashMap types = new HashMap();

	static {
		types.put("obj", BaseType.class);
		types.put("bool", BoolValue.class);
		types.put("int", IntValue.class);
		types.put("real", RealValue.class);
		types.put("str", StringValue.class);
		types.put("enum", EnumValue.class);
		types.put("uri", Uri.class);
		types.put("abstime", AbsTime.class);
		types.put("reltime", DurationValue.class);
		types.put("ref", ReferenceValue.class);
		types.put("err", ErrorNotice.class);
		types.put("op", OperatorPair.class);
		types.put("list", ListType.class);
	}

	private ObixDecoder() {
	}

	/**
	 * Returns the object tree of the text; null for null, or when the text is not well-formed
	 * XML or holds a value that its type cannot read.
	 */
	public static BaseType decode(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return read(root);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static BaseType read(Element element) throws Exception {
		Class type = (Class) types.get(element.getTagName());
		BaseType obj = (BaseType) (type != null ? type : BaseType.class).newInstance();
		if (element.hasAttribute("name")) {
			obj.name = element.getAttribute("name");
		}
		if (element.hasAttribute("href")) {
			obj.href = new Uri(element.getAttribute("href"));
		}
		if (element.hasAttribute("is")) {
			obj.contract = new ObixContract(element.getAttribute("is"));
		}
		if (element.hasAttribute("displayName")) {
			obj.displayName = element.getAttribute("displayName");
		}
		obj.writable = "true".equals(element.getAttribute("writable"));
		if (obj.isValue() && element.hasAttribute("val")) {
			((ObixValue) obj).setFromText(element.getAttribute("val"));
		}
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				obj.add(read((Element) n));
			}
		}
		return obj;
	}
}
