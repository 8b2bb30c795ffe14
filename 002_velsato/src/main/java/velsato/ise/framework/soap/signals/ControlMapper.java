/*
 * Writes one control message as a SOAP envelope and reads one back. marshal nests Envelope, Body
 * and i:Control, then writes one empty element named by the data's type, with every map entry as
 * an attribute. unmarshal walks the same nesting and skips any Header. It asks the registry for an
 * instance by the inner element's name and fills a fresh map from that element's attributes. It
 * returns null when the input does not start at an Envelope or the registry knows no such type.
 */
package velsato.ise.framework.soap.signals;

import java.util.Iterator;
import java.util.Map;

import velsato.editor.SoapData;
import velsato.editor.SoapDataRegistry;
import velsato.editor.TypedProperties;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class ControlMapper {

	private static String prefixedName(String prefix, String tagname) {
		return prefix + ":" + tagname;
	}
	
	/**
	 * Example: a ProcessControl whose map holds command=alive yields s:Envelope, s:Body, i:Control
	 * and inside them an empty process element with command="alive"; the two xmlns declarations
	 * sit on Envelope and Control.
	 */
	public void marshal(IMarshallingContext ctx, SoapData data) throws XMLException {
		
		String tag_Envelope = prefixedName("s", "Envelope");
		String tag_Body = prefixedName("s", "Body");
		String tag_Control = prefixedName("i", "Control");
		String tag_data;
		
		Map properties;
		
		tag_data = tag_Envelope;
		ctx.startTagAttributes(0, tag_data);
		ctx.attribute(0, "xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
		ctx.closeStartContent();

		tag_data = tag_Body;
		ctx.startTag(0, tag_data);

		tag_data = tag_Control;
		ctx.startTagAttributes(0, tag_data);
		ctx.attribute(0, "xmlns:i", "http://www.velsato.org/soap/ise");
		ctx.closeStartContent();
		
		tag_data = data.getTypeName();
		ctx.startTagAttributes(0, tag_data);
		properties = data.getMapInternal();
		for (Iterator it = properties.keySet().iterator();it.hasNext();) {
			String key = (String)it.next();
			// Each map value is cast to String, so a map holding any other value type fails here
			// with a ClassCastException.
			ctx.attribute(0, key, (String)properties.get(key));
		}
		ctx.closeStartEmpty();
		
		tag_data = tag_Control;
		ctx.endTag(0, tag_data);
		
		tag_data = tag_Body;
		ctx.endTag(0, tag_data);

		tag_data = tag_Envelope;
		ctx.endTag(0, tag_data);
	}

	public SoapData unmarshal(IUnmarshallingContext ctx, SoapDataRegistry registry) throws XMLException {

		SoapData result = null;

		if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Envelope")) {
			
			ctx.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			// Optional SOAP header
			if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Header")) {
				// The whole Header, contents included, is consumed without being read.
				ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			}
			// SOAP body
			if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Body")) {
				
				ctx.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
				if(ctx.isAt("http://www.velsato.org/soap/ise", "Control")) {
					
					// CONTROL
					String type;
					ctx.parsePastStartTag("http://www.velsato.org/soap/ise", "Control");

					ctx.parseContentText();
					type = ctx.getName();

					result = registry.createData(type);
					
					if(result!=null) {
						TypedProperties map = new TypedProperties();
						String key;
						String value;
						int count = ctx.getAttributeCount();
						for(int i=0;i<count;i++) {
							key = ctx.getAttributeName(i);
							value = ctx.getAttributeValue(i);
							map.put(key,value);
						}
						result.setMapInternal(map);
					}

					// End tags are consumed even when the registry returned null, so the context
					// ends past the envelope in both cases.
					ctx.parsePastEndTag(null, type);
					ctx.parsePastEndTag("http://www.velsato.org/soap/ise", "Control");
				}

				ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
			}
			
			ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
		}
		
		return result;
	}
}
