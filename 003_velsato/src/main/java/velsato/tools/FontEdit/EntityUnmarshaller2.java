/*
 * Reads a run of consecutive "entity" elements in the configured namespace from an unmarshalling
 * context into one EntityCollection, choosing a reader by each element's domain attribute.
 * Java-domain entities are read by EntityUnmarshaller and added to the collection, netlist-domain
 * entities only supply instance positions from nested netlist, layout and instance elements, and
 * vm-domain entities go to EntityUnmarshaller3. Any other domain goes to
 * CompatibilityTools.buildString. The loop ends only when the context is no longer at an entity
 * start, so each branch relies on its reader to move past the element.
 */
package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class EntityUnmarshaller2
{
   /**
    * Namespace passed to every context lookup; it stays null when the no-argument constructor is
    * used.
    */
   private String namespace = null;
   private int version = 0;
    
   public EntityUnmarshaller2 ()
   {
      
   }

   /**
    * The element name matched is always "entity"; _tagName is not kept.
    */
   public EntityUnmarshaller2 (String _namespace, int _version, String _tagName)
   {
      namespace = _namespace;
      version = _version;
   }
   
   /**
    * Fills the given collection, or a new one when object is null; any object that is not an
    * EntityBase raises XMLException.
    */
   public final Object unmarshal (Object object, IUnmarshallingContext ctx) throws XMLException 
   {
      EntityCollection result;
      if (object == null)
      {
         result = new EntityCollection();
      }
      else if (object instanceof EntityBase)
      {
         result = (EntityCollection) object;
      }
      else
      {
         throw new XMLException ("Invalid object type for unmarshaller");
      }
               
      while (ctx.isAt (namespace, "entity"))
      {
         String domain;
         
         // element entity with required domain attribute
         if (ctx.hasAttribute (namespace, "domain"))
         {
            // Assigns domain inside the test so the later else-if branches compare the same
            // attribute value.
            if ((domain = ctx.attributeText (namespace, "domain")).equals ("java"))
            {
               JavaEntity entity2;
               EntityUnmarshaller reader;
               reader = new EntityUnmarshaller (namespace, version, "entity");
               entity2 = (JavaEntity) reader.unmarshal (null, ctx);
               result.add (entity2);
            }
            else if (domain.equals ("netlist"))
            {
               // Steps into the entity so the nested netlist, layout and instance elements can be
               // read; each opened level is closed in reverse order before the entity end tag.
               ctx.parsePastStartTag (namespace,"entity");
               if (ctx.isAt (namespace,"netlist"))
               {
                  if (ctx.hasAttribute (namespace,"source"))
                  {
                     ctx.attributeText(namespace,"source");
                     ctx.parsePastStartTag (namespace,"netlist");
                     if (ctx.isAt (namespace, "layout"))
                     {
                        ctx.parsePastStartTag (namespace, "layout");
                        while (ctx.isAt (namespace, "instance"))
                        {
                           // Instances without idref are consumed but ignored; for example, an
                           // instance with idref "a", x 3 and y 4 sets position (3, 4) for "a".
                           if (ctx.hasAttribute(namespace, "idref"))
                           {
                              String addr = ctx.attributeText(namespace, "idref");
                              int x = ctx.attributeInt(namespace, "x");
                              int y = ctx.attributeInt(namespace, "y");
                              result.setInstancePosition(addr, x, y);
                           }
                           ctx.parsePastEndTag (namespace, "instance");
                        }
                        ctx.parsePastEndTag (namespace,"layout");
                     }
                     ctx.parsePastEndTag (namespace,"netlist");
                  }
               }
               ctx.parsePastEndTag (namespace,"entity");
            }
            else if (domain.equals ("vm"))
            {
               EntityUnmarshaller3 reader;
               reader = new EntityUnmarshaller3 ();
               reader.parseEntity(null, ctx);
            }
            else
            {
               CompatibilityTools.buildString(ctx);
            }
            
         }
         else
         {
            // Entities without a domain attribute are skipped whole.
            ctx.parsePastEndTag (namespace, "entity");
         }
      }            
      return result;
   }
}
