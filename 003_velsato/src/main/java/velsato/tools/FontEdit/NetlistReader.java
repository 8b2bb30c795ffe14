/*
 * Collects the "ref" attribute of each consecutive "netlist" element into netlistRefs, clearing
 * earlier results first.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/** Netlist references */
public class NetlistReader extends Element {

   public List netlistRefs = new ArrayList();
    
   public final String getElementName() { return "netlist"; }

   public final void unmarshal (String namespace,
                                IUnmarshallingContext ictx) throws XMLException {
      String resid;
 
      netlistRefs.clear();
      while (ictx.isAt (namespace, "netlist")) {
         resid = ictx.attributeText (namespace, "ref");
         netlistRefs.add (resid);
         // Moving past the end tag exposes the next element; the loop stops at the first one not
         // named netlist.
         ictx.parsePastEndTag (namespace, "netlist");
      }
   }
}
