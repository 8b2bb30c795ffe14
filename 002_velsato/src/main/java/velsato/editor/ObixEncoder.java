package velsato.editor;

/**
 * Writes an oBIX object tree as XML text: one element per object, named by its type name, with
 * the attributes name, href, is (contract), displayName, writable and, for values, val; the
 * children nest inside. ObixDecoder reads the text back.
 */
public final class ObixEncoder {

	private ObixEncoder() {
	}

	/**
	 * Returns the XML text of the object, or null for null.
	 */
	public static String encode(BaseType obj) {
		if (obj == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		write(obj, out);
		return out.toString();
	}

	private static void write(BaseType obj, StringBuffer out) {
		String element = obj.getTypeName();
		out.append('<').append(element);
		attribute(out, "name", obj.name);
		attribute(out, "href", obj.href == null ? null : obj.href.uri);
		attribute(out, "is", obj.contract == null ? null : obj.contract.toString());
		attribute(out, "displayName", obj.displayName);
		if (obj.writable) {
			attribute(out, "writable", "true");
		}
		if (obj.isValue()) {
			attribute(out, "val", ((ObixValue) obj).asString());
		}
		BaseType[] children = obj.getChildren();
		if (children.length == 0) {
			out.append("/>");
			return;
		}
		out.append('>');
		for (int i = 0; i < children.length; i++) {
			write(children[i], out);
		}
		out.append("</").append(element).append('>');
	}

	private static void attribute(StringBuffer out, String name, String value) {
		if (value == null) {
			return;
		}
		out.append(' ').append(name).append("=\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(c);
			}
		}
		out.append('"');
	}
}
