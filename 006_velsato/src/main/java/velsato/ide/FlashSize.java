/*
 * Parses a version string of three 'x'-separated numbers and prints it back with a "Flash: "
 * prefix.
 */
package velsato.ide;

public final class FlashSize
{
  private int major,minor,revision;

  public FlashSize(final String p_version)
  {
    major=Integer.parseInt(p_version.substring(0,p_version.indexOf('x')));
    // Minor is the text between the first and the last 'x'. For example, "2x10x5" gives 2, 10 and
    // 5, while fewer than two 'x' characters throws a runtime exception.
    minor=Integer.parseInt(p_version.substring(p_version.indexOf('x')+1,p_version.lastIndexOf('x')));
    revision=Integer.parseInt(p_version.substring(p_version.lastIndexOf('x')+1));
  }

  public final int getRevision(){return revision;}
  public final int getMinor(){return minor;}
  public final int getMajor(){return major;}

  @Override
  public final String toString() {
    return "Flash: "+major+'x'+minor+'x'+revision;
  }
}
