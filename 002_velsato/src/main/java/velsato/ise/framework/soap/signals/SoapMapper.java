/*
 * Translates SoapData objects to and from SOAP 1.1 envelopes through a streaming XML context.
 * marshal writes an Envelope and a Body, rendering an ExceptionMessage as a Fault with faultcode,
 * faultstring and a stack-trace detail. Any other data becomes a namespaced wrapper holding one
 * empty element whose attributes are its properties. unmarshal parses the XML into a properties
 * map and asks the registry for a new SoapData to load it into. Both directions share
 * ExceptionMessage's flat key scheme with numbered keys per stack frame.
 */
package velsato.ise.framework.soap.signals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.SoapData;
import velsato.editor.SoapDataRegistry;
import velsato.editor.TypedProperties;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class SoapMapper {

	/**
	 * Gives names such as "s:Body"; the s and i prefixes are bound by the xmlns attributes written
	 * on the enclosing elements.
	 */
	private static String prefixedName(String prefix, String tagname) {
		return prefix + ":" + tagname;
	}
	
	public void marshal(IMarshallingContext ctx, SoapData data) throws XMLException {
		
		String tag_Envelope = prefixedName("s", "Envelope");
		String tag_Body = prefixedName("s", "Body");
		String tag_data;
		TypedProperties properties;
		String key;
		String value;
		
		tag_data = tag_Envelope;
		ctx.startTagAttributes(0, tag_data);
		ctx.attribute(0, "xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
		ctx.closeStartContent();

		tag_data = tag_Body;
		ctx.startTag(0, tag_data);

		if(data instanceof ExceptionMessage) {
			String tag_fault;
			String tag_faultcode;
			String tag_faultstring;
			String tag_detail;
			String tag_stacktraceelement;
			String value_faultcode;
			String value_faultstring;
			String value_classname;
			String value_methodname;
			String value_filename;
			int value_linenumber;
			
			tag_fault = prefixedName("s", data.getSoapDataName());
			
			ctx.startTagAttributes(0, tag_fault);
			ctx.closeStartContent();
			// The exception is flattened first and the XML is written from the map, so the same
			// keys drive this method and ExceptionMessage.
			properties = data.getMapInternal();
			
			tag_faultcode =  ExceptionMessage.FAULTCODE;
			value_faultcode = properties.getString(tag_faultcode);
			ctx.startTagAttributes(0, tag_faultcode);
			ctx.closeStartContent();
			ctx.writeContent(value_faultcode); 
			ctx.endTag(0, tag_faultcode);
			
			// faultstring is omitted when the throwable had no message.
			if((value_faultstring=properties.getString(tag_faultstring=ExceptionMessage.FAULTSTRING))!=null) {
				ctx.startTagAttributes(0, tag_faultstring);
				ctx.closeStartContent();
				ctx.writeContent(value_faultstring); 
				ctx.endTag(0, tag_faultstring);
			}
			
			tag_detail = "detail";
			ctx.startTagAttributes(0, tag_detail);
			ctx.closeStartContent();

			// detail stays unqualified, while its single child is in the ise namespace declared on
			// that child.
			tag_data = prefixedName("i", "faultdetail");
			ctx.startTagAttributes(0, tag_data);
			ctx.attribute(0, "xmlns:i", "http://www.velsato.org/soap/ise");
			ctx.closeStartContent();

			int value_stacktracesize = properties.getInt(ExceptionMessage.STACKTRACE_SIZE);
			tag_stacktraceelement = "stacktraceelement";
			// One empty element is written per frame, e.g. frame 0 as a stacktraceelement with
			// class, method, file and line attributes; null class, method or file values are
			// skipped, but line is always written.
			for(int i=0;i<value_stacktracesize;i++) {
				value_classname = properties.getString(ExceptionMessage.CLASSNAME+i); 
				value_methodname = properties.getString(ExceptionMessage.METHODNAME+i); 
				value_filename = properties.getString(ExceptionMessage.FILENAME+i); 
				value_linenumber =  properties.getInt(ExceptionMessage.LINENUMBER+i); 
				
				ctx.startTagAttributes(0, tag_stacktraceelement);
				if(value_classname!=null) {
					ctx.attribute(0, "class", value_classname);
				}
				if(value_methodname!=null) {
					ctx.attribute(0, "method", value_methodname);
				}
				if(value_filename!=null) {
					ctx.attribute(0, "file", value_filename);
				}
				ctx.attribute(0, "line", value_linenumber); 
				ctx.closeStartEmpty();
			}
			
			ctx.endTag(0, tag_data);
			
			ctx.endTag(0, tag_detail);
			ctx.endTag(0, tag_fault);
		}
		else {
			// The wrapper is named after getSoapDataName and the inner element after getTypeName.
			tag_data = prefixedName("i", data.getSoapDataName());
			ctx.startTagAttributes(0, tag_data);
			ctx.attribute(0, "xmlns:i", "http://www.velsato.org/soap/ise");
			ctx.closeStartContent();
			
			tag_data = data.getTypeName();
			ctx.startTagAttributes(0, tag_data);
			properties = data.getMapInternal();
			for (Iterator it = properties.keySet().iterator();it.hasNext();) {
				key = (String)it.next();
				// Each property value is cast to String, so such data must put only string values
				// into its map.
				value = (String)properties.get(key);
				ctx.attribute(0, key, value);
			}
			ctx.closeStartEmpty();
			
			tag_data = prefixedName("i", data.getSoapDataName());
			ctx.endTag(0, tag_data);
		}

		tag_data = tag_Body;
		ctx.endTag(0, tag_data);

		tag_data = tag_Envelope;
		ctx.endTag(0, tag_data);
	}

	/**
	 * Returns null when the input does not start with an Envelope, when the Body is absent or has
	 * no recognised child, or when the registry creates no fault data; an unregistered control or
	 * signal name throws instead.
	 */
	public SoapData unmarshal(IUnmarshallingContext ctx, SoapDataRegistry registry) throws XMLException {

		SoapData result = null;
		String type;

		if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Envelope")) {
			
			ctx.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			// Optional SOAP header
			if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Header")) {
				// The header is skipped whole, so its contents are ignored.
				ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			}
			// SOAP body
			if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Body")) {
				ctx.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");

				if(ctx.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Fault")) {

					String faultcode = null;
					String faultstring = null;
					StackTraceElement element;
					String classname;
					String methodname;
					String filename;
					int linenumber;
					
					ctx.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Fault");

					// Reset to default value
					faultcode = "java.lang.Exception";
					
					// faultcode keeps the java.lang.Exception default when the fault has no
					// faultcode child; the children may come in any order.
					List stacklist = new ArrayList();
					
					// Each branch consumes one complete child element of the Fault.
					while(!ctx.isEnd()) {
						if(ctx.isAt(null, "faultcode")) {
							ctx.parsePastStartTag(null, "faultcode");
							faultcode = ctx.parseContentText();
							ctx.parsePastEndTag(null, "faultcode");
						}
						else if (ctx.isAt(null, "faultstring")) {
							ctx.parsePastStartTag(null, "faultstring");
							faultstring = ctx.parseContentText();
							ctx.parsePastEndTag(null, "faultstring");
						}
						else if (ctx.isAt(null, "detail")) {
							ctx.parsePastStartTag(null, "detail");
							
							if(ctx.isAt("http://www.velsato.org/soap/ise", "faultdetail")) {
								ctx.parsePastStartTag("http://www.velsato.org/soap/ise", "faultdetail");

								while(!ctx.isEnd()) {
									if(ctx.isAt(null, "stacktraceelement")) {
										// Attributes are read before the parser moves past the
										// element; a missing line attribute defaults to 1.
										classname = ctx.attributeText(null, "class", null);
										methodname = ctx.attributeText(null, "method", null);
										filename = ctx.attributeText(null, "file", null);
										linenumber = ctx.attributeInt(null, "line", 1);
										ctx.parsePastEndTag(null, "stacktraceelement");
										
										element = new StackTraceElement(classname,methodname,filename,linenumber);
										stacklist.add(element);
									}
									else {
										// Unknown children of faultdetail are skipped.
										ctx.parsePastEndTag(null, ctx.getName());
									}
								}
								
								ctx.parsePastEndTag("http://www.velsato.org/soap/ise", "faultdetail");
							}
							
							ctx.parsePastEndTag(null, "detail");
						}
						else {
							// Skip any other child of the fault, e.g. faultactor
							ctx.parsePastEndTag(null, ctx.getName());
						}
					}

					ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Fault");
					
					result = registry.createData(ExceptionMessage.SOAPDATA_TYPE + ExceptionMessage.TYPE_NAME);
					if(result!=null) {
						int stacksize = stacklist.size();
						// Frames are copied into the same numbered keys that getMapInternal
						// produces, so setMapInternal rebuilds the Throwable; e.g. two parsed
						// frames give stacktracesize 2 and keys ending in 0 and 1.
						TypedProperties properties = new TypedProperties();
						if(faultcode!=null) {
							properties.put(ExceptionMessage.FAULTCODE,faultcode);
						}
						if(faultstring!=null) {
							properties.put(ExceptionMessage.FAULTSTRING,faultstring);
						}
						properties.putInt(ExceptionMessage.STACKTRACE_SIZE,stacksize);
						
						for(int i=0;i<stacksize;i++) {
							element =(StackTraceElement)stacklist.get(i); 
							if((classname=element.getClassName())!=null) {
								properties.put(ExceptionMessage.CLASSNAME+i,classname); 
							}
							if((methodname=element.getMethodName())!=null) {
								properties.put(ExceptionMessage.METHODNAME+i,methodname); 
							}
							if((filename=element.getFileName())!=null) {
								properties.put(ExceptionMessage.FILENAME+i,filename); 
							}
							properties.putInt(ExceptionMessage.LINENUMBER+i,element.getLineNumber());
						}
						
						result.setMapInternal(properties);
					}

				}
				else {
				
					type = null;
					if(ctx.isAt("http://www.velsato.org/soap/ise", "Control")) {
						// CONTROL
						type = "Control"; 
					}
					else if(ctx.isAt("http://www.velsato.org/soap/ise", "Signal")) {
						// SIGNAL
						type = "Signal";
					}
					if(type!=null) {
						ctx.parsePastStartTag("http://www.velsato.org/soap/ise", type);

						// Text before the child element is read and discarded; getName then gives
						// the child's name, which joined with the type forms the registry key,
						// e.g. "Signal" plus that name.
						ctx.parseContentText();
						String name = ctx.getName();

						if((result = registry.createData(type + name))!=null) {
							String key;
							String value;
							int count;
							TypedProperties map = new TypedProperties();
						
							// Each attribute of the child becomes a string property, the reverse
							// of marshal's non-fault branch.
							count = ctx.getAttributeCount();
							for(int i=0;i<count;i++) {
								key = ctx.getAttributeName(i);
								value = ctx.getAttributeValue(i);
								map.put(key,value);
							}
							result.setMapInternal(map);
						}
						else {
							throw new UnknownSignalException(name);
						}
	
						// The child is closed first and then its wrapper, in nesting order.
						ctx.parsePastEndTag(null, name);

						ctx.parsePastEndTag("http://www.velsato.org/soap/ise", type);
					}
					else {
						// Skip an element that is neither a control nor a signal
						ctx.parsePastEndTag("http://www.velsato.org/soap/ise", ctx.getName());
					}
				}

				ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
			}
			
			// An XMLException from the Envelope end tag is swallowed, so a result already built is
			// still returned.
			try {
				ctx.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			} catch (XMLException e) {
				// a missing Envelope end tag is tolerated
			}

		}
		
		return result;
	}
}
