/*
 * Reads a run of consecutive netlist elements and collects each one's ref attribute text into the
 * refs list. The list is cleared at the start of every unmarshal call.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class NetlistReader extends ElementParser {
   public List refs = new ArrayList();

   @Override
   public final String getElementName() {
      return "netlist";
   }

   @Override
   public final void unmarshal(String namespaceURI,
                               IUnmarshallingContext unmarshalCtx)
           throws XMLException
   {
      refs.clear();
      // The loop continues while the context sits on another netlist start tag, so three sibling
      // netlist elements yield three refs in document order.
      while(unmarshalCtx.isAt(namespaceURI, "netlist")) {
         refs.add(unmarshalCtx.attributeText(namespaceURI, "ref"));
         unmarshalCtx.parsePastEndTag(namespaceURI, "netlist");
      }
   }
}
