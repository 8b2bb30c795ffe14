/*
 * Holds a tree node's label, type and related strings, and sorts children as they are added:
 * RangeValue children go into a field list and NamedItem children into an entry list. getFields
 * and getEntries hand those lists back as typed arrays.
 */
package velsato.tools.MelodyEdit;

import java.util.Vector;

public final class Property extends TreeNode{
  
  private static final long serialVersionUID = 1L;
public Vector subFields;
  public Vector subEntries;
  /**
   * access starts as "rw" on every new instance until a caller assigns it.
   */
  public String label, type, initializer, access = "rw";
  public String sourceName, descriptor, signature;
  
  public String toString() {
    return label;
  }
  
  public final void addChild(TreeNode node) {
    
    super.addChild(node);
    if(node instanceof RangeValue) {
      // Children of any other type are still added to the tree by super.addChild but go into
      // neither list.
      addField((RangeValue) node);
    } else if(node instanceof NamedItem) {
      addEntry((NamedItem) node);
    }
  }
  
  private void addField(RangeValue r) {
    
    if (subFields == null)
      subFields = new Vector();
    subFields.add(r);
  }
  
  private void addEntry(NamedItem n) {
    
    if (subEntries == null)
      subEntries = new Vector();
    subEntries.add(n);
  }
  
  public final RangeValue[] getFields() {
    
    // Returns null, not an empty array, when no RangeValue child was added, so callers must check
    // for null; getEntries does the same for entries.
    if (subFields==null || subFields.size()==0) {
      return null;
    }
    RangeValue[] result = new RangeValue[subFields.size()];
    Object[] objs = subFields.toArray();
    for (int i=0; i<objs.length; i++)
      result[i] = (RangeValue) objs[i];
    return result;
  }
  
  public final NamedItem[] getEntries() {
    
    if (subEntries==null || subEntries.size()==0) {
      return null;
    }
    NamedItem[] result = new NamedItem[subEntries.size()];
    Object[] objs = subEntries.toArray();
    for (int i=0; i<objs.length; i++)
      result[i] = (NamedItem) objs[i];
    return result;
  }
}
