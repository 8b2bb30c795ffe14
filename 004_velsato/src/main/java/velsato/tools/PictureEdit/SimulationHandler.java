/*
 * Handles the "simulation" element. When the context is at an "entity" child of the parent, a new
 * EntityUnmarshaller unmarshals that child with a null target; otherwise parse does nothing.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Binding for the "simulation" element; unmarshals a contained "entity" element. */
public class SimulationHandler extends XmlTypeBinding
{
  @Override
  public final void parse(String parent, IUnmarshallingContext context) throws XMLException
  {
    EntityUnmarshaller child;
    
    if (context.isAt(parent, "entity"))
    {
      child = new EntityUnmarshaller(parent, 0, "entity");
      child.unmarshal(null, context);
    }
  }
  @Override
  public final String getName()
  {
    return "simulation";
  }
}
