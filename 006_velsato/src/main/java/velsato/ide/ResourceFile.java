/*
 * Named resource content whose flags start at 4 and are only added to through addFlags; a null
 * name or content throws NullPointerException.
 */
package velsato.ide;

public final class ResourceFile {

  private int flags=4;
  
  public String name;
  public byte[] content;

  public ResourceFile(EntrySource owner, String resName, byte[] resContent) {
    super();
    if ((resName == null) || (resContent == null))
      throw new NullPointerException();
    else {
      this.name=resName;
      this.content=resContent;
    }
  }

  public final void addFlags(int newFlags) {
    this.flags |= newFlags;
  }

  public final String toString() {
    return "ResourceFile" + "=\"" + name + "\"";
  }
}
