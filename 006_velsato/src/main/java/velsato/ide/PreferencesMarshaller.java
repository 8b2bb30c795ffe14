/*
 * Converts a DefaultProperties tree to and from XML. marshal writes a properties element, adding a
 * node attribute for non-root nodes, then recurses into the child nodes and writes one entry
 * element per key. An entry holds a String as a value attribute or a List as nested value
 * elements. unmarshal reverses this: it recurses into nested properties elements through
 * getProperties and turns an entry without a value attribute into a list of value texts. Both
 * methods call themselves for child nodes, so the XML nesting follows the property tree.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class PreferencesMarshaller {
    
   private String namespaceUri = null;
   private int namespaceIndex = 0;
   private String tagName = "properties";

   public final void marshal(Object object, IMarshallingContext context) throws XMLException {
      if (!(object instanceof DefaultProperties)) {
         throw new XMLException("Invalid object type for marshaller");
      }
      DefaultProperties properties = (DefaultProperties) object;
      // When isEmpty reports true, nothing is written, not even an empty element.
      if (properties.isEmpty()) {
         return;
      }
      // Only the root, which has no parent, omits the node attribute; unmarshal reads that
      // attribute to pick the child to fill.
      if (properties.getParent() == null) {
         context.startTagAttributes(namespaceIndex, tagName).closeStartContent();
      } else {
         context.startTagAttributes(namespaceIndex, tagName);
         context.attribute(namespaceIndex, "node", properties.getName());
         context.closeStartContent();
      }
      List nodes = properties.getNodes();
      Iterator nodeIter = nodes.iterator();
      while (nodeIter.hasNext()) {
         // Child nodes are written inside this element before this node's own entries.
         marshal(nodeIter.next(), context);
      }
      Set keyValues = properties.entrySet();
      Iterator keyValueIter = keyValues.iterator();
      while (keyValueIter.hasNext()) {
         Map.Entry entry = (Map.Entry) keyValueIter.next();
         context.startTagAttributes(namespaceIndex, "entry");
         context.attribute(namespaceIndex, "key", entry.getKey().toString());
         Object value = entry.getValue();
         if (value instanceof String) {
            context.attribute(namespaceIndex, "value", value.toString());
            context.closeStartEmpty();
         } else if (value instanceof List) {
            context.closeStartContent();
            Iterator valueIter = ((List) value).iterator();
            while (valueIter.hasNext()) {
               context.startTag(namespaceIndex, "value");
               context.writeContent(valueIter.next().toString());
               context.endTag(namespaceIndex, "value");
            }
            context.endTag(namespaceIndex, "entry");
         } else {
            // Any other value type, including null, aborts the whole marshal.
            throw new XMLException("Invalid object type for value in preferences map");
         }
      }
      context.endTag(namespaceIndex, tagName);
   }

   public final Object unmarshal(Object object, IUnmarshallingContext context)
      throws XMLException {
      DefaultProperties properties;
      // A null target starts a fresh root; otherwise entries are read into the given object,
      // replacing values under the same key.
      if (object == null) {
         properties = new DefaultProperties();
      } else if (object instanceof DefaultProperties) {
         properties = (DefaultProperties) object;
      } else {
         throw new XMLException("Invalid object type for unmarshaller");
      }
      // If the reader is not at a properties element, nothing is consumed and the object is
      // returned as it was.
      if (!context.isAt(namespaceUri, tagName)) {
         return properties;
      }
      context.parsePastStartTag(namespaceUri, tagName);
      // The loop stops at the first child that is neither properties nor entry, and the end-tag
      // parse after it then expects the closing tag.
      while (context.isAt(namespaceUri, "properties") || context.isAt(namespaceUri, "entry")) {
         if (context.isAt(namespaceUri, "properties")) {
            String nodeName = context.attributeText(namespaceUri, "node", null);
            // The nested call consumes the whole child element, including its end tag, and fills
            // the object getProperties returns for that node name.
            unmarshal(properties.getProperties(nodeName, null), context);
         } else if (context.isAt(namespaceUri, "entry")) {
            String key = context.attributeText(namespaceUri, "key", null);
            if (key == null) {
               context.throwException("Undefined key in preferences map");
            }
            Object value = context.attributeText(namespaceUri, "value", null);
            context.parsePastStartTag(namespaceUri, "entry");
            // A missing value attribute means a list: each following value element's text is
            // collected, so an entry with two value children yields a two-element list.
            if (value == null) {
               List values = new ArrayList();
               while (context.isAt(namespaceUri, "value")) {
                  context.parsePastStartTag(namespaceUri, "value");
                  values.add(context.getText());
                  context.parsePastEndTag(namespaceUri, "value");
               }
               value = values;
            }
            properties.put(key, value);
            context.parsePastEndTag(namespaceUri, "entry");
         }
      }
      context.parsePastEndTag(namespaceUri, tagName);
      return properties;
   }
}
