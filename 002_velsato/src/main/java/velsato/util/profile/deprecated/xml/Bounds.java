/*
 * Node that keeps direct references to its Clip and Position children, so callers can fetch them
 * without scanning the child list.
 */
package velsato.util.profile.deprecated.xml;

public class Bounds extends XMLNode {

  private static final long serialVersionUID = 1L;
  
  public Position position;
  public Clip clip;

  public void add(XMLNode n){
    super.add(n);
    // Clip is tested first because Clip extends Position; in the reverse order a clip would be
    // stored as the position.
    if(n instanceof Clip){
      clip = (Clip)n;
    } else if(n instanceof Position){
      position = (Position)n;
    }
  }
  
  public boolean remove(XMLNode n){
    boolean b;
    if( (b=super.remove(n))) {
      if(n.equals(clip))
        clip = null;
      else if(n.equals(position))
        position = null;
    }
    return b;
  }

  public Position getPosition(){
    return position;
  }

  public Clip getClip(){
    return clip;
  }
  
}
