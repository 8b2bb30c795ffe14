package velsato.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Wrapper class for uri resources. This is a proxy class that implements sorting and comparing
 * of a contained uri value. The class also allows to parse the uri and to obtain specific portions of the
 * uri.
 */
public final class Uri extends ObixValue {

	/** the contained uri.*/
	public String uri;

	/** True, if the uri is valid, False if it contains invalid characters. */
	private boolean valid;
	
	/** Flag, indicating if the uri has been parsed specifying the various components. */
	private boolean parsed;
	
	/** Root, specifying the protocol and resource address. */
	private String root;

	private String protocol;
	private String authority;
	private String path;
	
	/**
	 * Obtain, if the encoded uri is valid, i.e. conforms to the basic way it is to be defined.
	 */
	public final boolean isValid() {
		
		// Parsing runs at most once per assigned text; valid is true only when java.net.URL
		// accepts the text.
		parse(); return valid;
	}
	
	/**
	 * Obtain, if the encoded uri is only a fragment specifier or also specifies a data location.
	 */
	public final boolean isFragmentOnly() {
		
		// Checks the raw text without parsing, so an empty uri from the default constructor gives
		// false.
		return uri.startsWith("#"); 
	}
	
	/**
	 * Obtain the root of the resource specified with this uri. For relative uri's the root is null.
	 */
	public final String getRoot() {
		
		parse(); return root;
	}

	/**
	 * Container for the query parameters and -values extracted from a uri.
	 */
	private final static class ParsedQuery {

		ParsedQuery(String s) {
			
			init(); source = s;	
		}

		/**
		 * The source text for the defined parameters.
		 */
		public String source;

		/**
		 * List of extracted query parameter keys.
		 */
		public ArrayList keys;

		/**
		 * Map relating query parameter strings onto the actual parameter values.
		 */
		public HashMap map;

		/**
		 * Returns the actual textual representation of the parameters in the source query section.
		 */
		public final String toString() {

			return source;
		}
			
		/**
		 * Common initialization code.
		 */
		private final void init() {

			keys = new ArrayList(); map = new HashMap();
		}
	}
	
	/**
	 * Helper method, parsing the query section in the uri.
	 */
	private static ParsedQuery parseQuery(String sQuery) {
		
		// A uri without a query section gives null rather than an empty container.
		if (sQuery == null) {
			
			return null; 
		}
		
		// Begin parsing. We init the default values first to provide a soft fallback.
		ParsedQuery result = null;
		// If an exception occurs, the entries collected up to that point are returned.
		try {
			result = (ParsedQuery)(new ParsedQuery(sQuery));
			// StringTokenizer skips empty segments, so "a&&b" yields only the keys a and b.
			for (StringTokenizer iter = new StringTokenizer(sQuery,"&"); iter.hasMoreTokens(); ) {
				String kv = iter.nextToken(); String k = kv, v = "true";
				// Splits at the first '=': "a=b=c" gives key "a" and value "b=c". A key without
				// '=' maps to "true".
				int i = -1; if ((i = kv.indexOf('=')) >= 0) {k= kv.substring(0,i); v = kv.substring(i+1);}
				// Duplicate keys appear twice in keys, while map keeps the last value.
				result.keys.add(k); result.map.put(k,v);	
			}
		}
		catch (Exception ex) { }
		
		// Done with the parsing.
		return result; 
	}
	
	private final void parse() {
		
		try {
			// Components stay cached until assignUri clears the flag.
			if (parsed) {
				
				return; 
			}
			
			try {
				URL url = new URL(uri); valid = true; protocol = url.getProtocol(); authority = url.getAuthority();
				root = new StringBuffer().append(protocol).append("://").append(authority).append('/').toString();
				String host = url.getHost(), ref = url.getRef();
				int port = url.getPort(); path = url.getPath(); String query = url.getQuery();
				parseQuery(query);
			}
			catch (MalformedURLException ex) {
				
				valid = false; root = null; protocol = null; authority = null;
				int i = -1;
				path = uri;
				// The fragment is cut off first and then the query, so "a/b?x=1#top" leaves the
				// path "a/b".
				if ((i = path.indexOf('#')) >= 0) {
					String tag = path.substring(i+1); path = path.substring(0,i); 
				}
				if ((i = path.indexOf('?')) >= 0) {
					String query = path.substring(i+1); parseQuery(query); path = path.substring(0,i);
				}
			}
			// Set only after either branch completes, so an unexpected failure is retried on the
			// next call.
			parsed = true;
		}
		catch (Exception e) {
			// Any other failure surfaces unchecked, carrying the uri text.
			throw new RuntimeException("Invalid uri: "+uri);
		}
	}
		
	/**
	 * Checks and sets an uri, according to the contract.
	 */
	private void assignUri(String val) {
		
		// Rejecting null keeps uri non-null for equality, ordering and the fragment check.
		if (val == null) throw new IllegalArgumentException("val cannot be null");
		parsed = false; uri = val;
	}

	/**
	 * Constructors.
	 */
	public Uri(String typeName, String val) {super(typeName); assignUri(val);}
	public Uri(String val) {assignUri(val);}
	public Uri() {assignUri("");}
	
	/**
	 * Obtain the type-name for the type represented by this specific abstract value class.
	 */
	public final String getTypeName() {return "uri";}

	/**
	 * Type-specific equality test. 
	 */
	public final boolean equalsValue(ObixValue val) {
		
		// Compares the raw text only, so different spellings of one resource are unequal.
		if (val instanceof Uri) return ((Uri)val).uri.equals(uri);
		else return false;
	}
	
	/**
	 * Three-way comparison. 
	 */
	public final int compareTo(Object val) {
		
		// A non-Uri argument throws ClassCastException. Ordering is lexicographic on the text.
		return uri.compareTo(((Uri)val).uri);
		
	}

	/**
	 * Obtain the actual text representing the current uri. 
	 */
	public final String asString() {
		
		return uri;
	}
	
	/**
	 * Set the content of the value from an arbitrary textual representation. 
	 * The implementing classes should care for proper conversion.
	 * @param val the new value for the represented object.
	 * @throws Exception, if the supplied value does not satisfy the constraints of the encoded type
	 * or if it otherwise violates the basic type rules.
	 */
	public final void setFromText(String val)  throws Exception{
		
		// Accepts any non-null text; validity is only evaluated when a component is requested.
		assignUri(val);
	}

	
	
}
// Uri
