/*
 * Describes one listener entry for navigation: its name, a root group of signatures built from the
 * holder's definition, a copy of the holder's attributes and the owning layout component. Equality
 * and hash code both rest on the entry name, the root group's name and the context, so entries
 * agreeing on these three compare equal whatever their signatures or attributes hold.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.editor.MemberGroup;
import velsato.editor.NetSignature;
import velsato.editor.ParameterDescriptor;
import velsato.editor.ParameterSet;
import velsato.editor.VariableDescriptor;

public final class NavigatorEntry {
  public String name;
  private NamedList rootGroup;
  private HashMap entries = new HashMap();
  public LayoutComponent context;

  /**
   * Builds one NetSignature per listener method, each holding one ParameterDescriptor per
   * declared parameter. The root group takes the name of the holder's listener.
   */
  public NavigatorEntry(LayoutComponent context, ParameterSet holder) {
    this.context = context;
    this.name = holder.name;
    velsato.editor.NamedList type = holder.definition;
    List projectEntries = new ArrayList();
    List serviceSignatures = type.items;

    // One NetSignature is made per MemberGroup in the definition's items, in list order, and each
    // parameter descriptor points back to the signature it belongs to.
    for (Iterator i = serviceSignatures.iterator(); i.hasNext();) {
      MemberGroup signature = (MemberGroup)i.next();
      NetSignature projectEntry = new NetSignature(context, signature);
      projectEntries.add(projectEntry);

      List parameterDef = signature.members;
      List parameters = new ArrayList();
      for (Iterator j = parameterDef.iterator(); j.hasNext();) {
        VariableDescriptor varInfo = (VariableDescriptor)j.next();
        parameters.add(new ParameterDescriptor(projectEntry, null, varInfo));
      }
      // Pins are assigned after the inner loop, so a group with no members gets an empty list
      // rather than null.
      projectEntry.pins = parameters;
    }

    this.rootGroup = new NamedList(type.name, projectEntries);
    new NetSignature(context, holder.kind);
    // The holder's type mappings are copied now, so later changes to holder.attributes are not
    // seen.
    entries.putAll(holder.attributes);
  }

  public final Collection getKeys() {
    // The returned key set is a live view of this entry's copied map, not a separate collection.
    return entries != null ? entries.keySet() : null;
  }

  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    else if (object instanceof NavigatorEntry) {
      NavigatorEntry mine = this;
      NavigatorEntry discoverEntry = (NavigatorEntry)object;

      if (mine.name.equals(discoverEntry.name)
      && mine.rootGroup.name.equals(discoverEntry.rootGroup.name)) {
        // Only when both names match does the context decide the result.
        return mine.context.equals(discoverEntry.context);
      }
    }
    return false;
  }

  public final int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    // Each step multiplies the running result by 31 before adding the next part; with all three
    // parts null the result is 0.
    result = 31 * result + (rootGroup.name != null ? rootGroup.name.hashCode() : 0);
    result = 31 * result + (context != null ? context.hashCode() : 0);
    return result;
  }
}
