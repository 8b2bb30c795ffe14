package velsato.util.xml;

import java.io.InputStream;

/**
 * The UnmarshalContextFactory is a static factory for
 * XML data binding contexts. The needed implementations are kept here.
 */
public class UnmarshallingContextFactory {
	
	/**
	 * Passed to setDocument as the encoding of the input stream.
	 */
	private static final String OUTPUT_ENCODING = "UTF-8";
	
	private static synchronized IUnmarshallingContext getContextByID(String id){
		Object o = null;
		// Only the id "jibx" is known; any other id yields null, and create then fails on the init
		// call.
		if(id.equals("jibx")) o = new JiBXUnmarshallingContext();
		return (IUnmarshallingContext) o;
	}
	
	public static synchronized IUnmarshallingContext create(String type, InputStream is) throws XMLException{
		IUnmarshallingContext ctx = getContextByID(type);
		ctx.init(1, new String[]{null}, new String[]{null}, new String[]{null}, new String[]{});
		ctx.setDocument(is, OUTPUT_ENCODING);
		return ctx;
	}
}
