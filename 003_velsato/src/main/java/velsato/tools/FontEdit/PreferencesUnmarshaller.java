/*
 * Reads a properties element into a PropertyMap. Nested properties elements recurse into the child
 * map named by their node attribute, and each entry is stored under its key. An entry's value is
 * its value attribute as a String or, when that attribute is absent, a list of the texts of its
 * value child elements. When the context is not at the expected tag, the map is returned
 * unchanged.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public final class PreferencesUnmarshaller
{
   private String namespace = null;
   private String tagName = "properties";
   
   public final Object unmarshal (Object object, IUnmarshallingContext ctx) throws XMLException
   {
      PropertyMap result;
      
      if (object == null)
      {
         result = new PropertyMap();
      }
      else if (object instanceof PropertyMap)
      {
         result = (PropertyMap) object;
      }
      else
      {
         throw new XMLException ("Invalid object type for unmarshaller");
      }
      
      // When the cursor is not on the tag, nothing is consumed and the caller's position stays
      // where it was.
      if (ctx.isAt(namespace, tagName)) {
         ctx.parsePastStartTag(namespace, tagName);

         while (ctx.isAt(namespace, "properties") || ctx.isAt(namespace, "entry"))
         {
            if (ctx.isAt(namespace, "properties"))
            {
               String nodeName;
               
               // Node name
               nodeName = ctx.attributeText(namespace, "node", null);
               
               // Recursive unmarshal
               unmarshal(result.getProperties(nodeName, null), ctx);
            }
            else if (ctx.isAt(namespace, "entry")) 
            {
               String key;
               Object value;
               
               // required key attribute
               if ((key = ctx.attributeText(namespace, "key", null)) == null)
               {
                  ctx.throwException("Undefined key in preferences map");
               }         
               
               // optional value attribute
               value = ctx.attributeText(namespace, "value", null);
               ctx.parsePastStartTag(namespace, "entry");
               
               // data as child elements?
               if (value == null)
               {
                  // With no value attribute, an entry holding two value children with texts a and
                  // b stores the list [a, b], and an entry with no children stores an empty list.
                  ArrayList list = new ArrayList();
                  while (ctx.isAt(namespace, "value"))
                  {
                     ctx.parsePastStartTag(namespace, "value");
                     list.add(ctx.getText());
                     ctx.parsePastEndTag(namespace, "value");
                  }
                  value = list;
               }
               
               result.put(key, value);
               ctx.parsePastEndTag(namespace, "entry");
            }
         }
         ctx.parsePastEndTag(namespace, tagName);
      }
      
      return result;
   }
}
