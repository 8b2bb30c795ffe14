/*
 * Reads a properties element into a PreferencesNode. It recurses into nested properties elements
 * and stores each entry under its key, either as its value attribute or as a list of value child
 * texts.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class PreferencesUnmarshaller {
	
	/**
	 * Stays null, so elements and attributes are matched without a namespace.
	 */
	private String namespace = null;
	private String propertiesTag = "properties";

	/**
	 * Takes a null object, which gives a new node, or an existing PreferencesNode to fill;
	 * anything else throws XMLException. When the context is not at a properties tag, nothing is
	 * consumed.
	 */
	public final Object unmarshal(Object object, IUnmarshallingContext context) throws XMLException {
	    PreferencesNode preferences;
	    if (object == null) {
	      preferences = new PreferencesNode();
	    } else {
	      if (!(object instanceof PreferencesNode))
	        throw new XMLException("Invalid object type for unmarshaller");
	      preferences = (PreferencesNode) object;
	    }
	    if (context.isAt(namespace, propertiesTag)) {
	      context.parsePastStartTag(namespace, propertiesTag);
	      while (context.isAt(namespace, "properties")
	          || context.isAt(namespace, "entry")) {
	        if (context.isAt(namespace, "properties")) {
	          String ilk = context.attributeText(namespace, "node", null);
	          // A nested properties element is parsed into the child node that getProperties
	          // returns for its node attribute, which is null when absent.
	          unmarshal(preferences.getProperties(ilk, null), context);
	        } else if (context.isAt(namespace, "entry")) {
	          String key;
	          // An entry without a key is reported through context.throwException.
	          if ((key = context.attributeText(namespace, "key", null)) == null)
	            context.throwException("Undefined key in preferences map");
	          Object value = (Object) context.attributeText(namespace, "value",
	              null);
	          context.parsePastStartTag(namespace, "entry");
	          // An entry with key k and value attribute v stores v. One whose value children hold
	          // a and b stores the ArrayList [a, b], and one with neither stores an empty list.
	          if (value == null) {
	            ArrayList tmp = new ArrayList();
	            while (context.isAt(namespace, "value")) {
	              context.parsePastStartTag(namespace, "value");
	              tmp.add(context.getText());
	              context.parsePastEndTag(namespace, "value");
	            }
	            value = (Object) tmp;
	          }
	          preferences.put(key, value);
	          context.parsePastEndTag(namespace, "entry");
	        }
	      }
	      context.parsePastEndTag(namespace, propertiesTag);
	    }
	    return preferences;
	  }
	
}
