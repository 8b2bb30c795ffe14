package velsato.util.profile.deprecated.xml;

public class Profile extends XMLNode{

  private static final long serialVersionUID = 1L;

  /**
   * The revision has no default and may stay null; the other strings default to empty.
   */
  public String revision;
	
  public String build = "";

	/** VM type of the used virtual machine */
	public String vm = "";
	  
	/** File type */
	public String filetype = "";
  
  /** Names of the suffix files */
  public String suffix = "";
  
  /** Supported protocol */
  public String protocol = "";
  
  /** Archive files */
  public String archive = "";
  
  public String toString(){
    // Shows only the name inherited from XMLNode.
    return name;
  }
  
}
