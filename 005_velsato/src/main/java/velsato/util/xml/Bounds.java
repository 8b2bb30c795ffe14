package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/** 
 * rectangular region which is described by a clipping region and position.
 */
public class Bounds extends XMLNode implements SimulationAcceptable {

  public Position position;
  public Clip clip;

  /**
   * Every child is stored in children, and clip and position keep the last node of their kind.
   */
  public void add(XMLNode child) {
    super.add(child);
    if (child instanceof Clip) {
      clip = (Clip)child;
    } else if (child instanceof Position) {
      position = (Position)child;
    }
  }
  
   /**
    * A field is cleared only if the removal succeeded and the removed node equals the current
    * reference.
    */
   public boolean remove(XMLNode child) {
    boolean ret = super.remove(child);
    if(ret) {
      if(child.equals(clip)) {
        clip = null;
      } else if(child.equals(position)) {
        position = null;
      }
    }
    return ret;
  }
  
 /** returns position
  * @return Position
  */
  public Position getPosition() {
  	return position;
  }

  /** returns a reference to the Clip. 
   * @return Clip
   */
  public Clip getClip() {
    return clip;
  }

}
