package velsato.util.profile.deprecated.xml;

public class VelsaTo extends XMLNode {

  private static final long serialVersionUID = 1L;

  /**
   * Always shows the fixed text "VelsaTo".
   */
  public String toString(){
    return "VelsaTo";
  }

}
