/*
 * Tree node that also sorts its children: Range children go into a restrictions list and Option
 * children into a values list, while every child is still passed to the base node. Both lists are
 * created only when the first matching child arrives, and the getters turn them into typed arrays,
 * or return null when none were added.
 */
package velsato.tools.FontEdit;

import java.util.Vector;

public final class Group extends BaseNode
{
  private static final long serialVersionUID = 1L;

  public Vector restrictions;
  /**
   * Defaults to "rw" unless set by the code that fills the group.
   */
  public String accessMode = "rw";
  public Vector values;

  public String sourceFile;
  public String title;
  public String label;
  public String name2;
  public String summary;
  public String hint;

  public final String toString()
  {
    // May return null when no label was set.
    return (label);
  }

  public final void addChild( BaseNode node )
  {
    // The base class gets every node first; the type checks below only add the extra indexing.
    super.addChild( node );
    if (node instanceof Range) {
      addRestriction( (Range)node );
    } else if (node instanceof Option) {
      addValue( (Option)node );
    }
  }

  private void addRestriction( Range range )
  {
    if (restrictions == null) {
      restrictions = new Vector();
    }
    restrictions.add( range );
  }

  private void addValue( Option option )
  {
    if (values == null) {
      values = new Vector();
    }
    values.add( option );
  }

  public final Range[] getRestrictions()
  {
    // Null rather than an empty array, so callers must check for null before iterating.
    if ((restrictions == null) || (restrictions.size() == 0))
      return null;
    Object[] children = restrictions.toArray();
    Range[] result = new Range[children.length];
    for (int i = 0; i < children.length; i++) {
      result[i] = (Range)children[i];
    }
    return result;
  }

  public final Option[] getValues()
  {
    // Same contract as getRestrictions: null when no Option child was added.
    if ((values == null) || (values.size() == 0))
      return null;
    Object[] children = values.toArray();
    Option[] result = new Option[children.length];
    for (int i = 0; i < children.length; i++) {
      result[i] = (Option)children[i];
    }
    return result;
  }
}
