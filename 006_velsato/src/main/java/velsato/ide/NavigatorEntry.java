package velsato.ide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class NavigatorEntry {
  public String name;
  private NamedList rootGroup;
  private HashMap entries = new HashMap();
  public LayoutComponent context;

  /**
   * Builds one ProjectEntry per service signature, each holding one MemberInfo2 per declared
   * parameter. The root group takes the name of the holder's type.
   */
  public NavigatorEntry(LayoutComponent context, PropertyHolder holder) {
    this.context = context;
    this.name = holder.name;
    NamedValues type = holder.type;
    List projectEntries = new ArrayList();
    List serviceSignatures = type.values;

    for (Iterator i = serviceSignatures.iterator(); i.hasNext();) {
      Signature signature = (Signature)i.next();
      ProjectEntry projectEntry = new ProjectEntry(context, signature);
      projectEntries.add(projectEntry);

      List parameterDef = signature.parameters;
      List parameters = new ArrayList();
      for (Iterator j = parameterDef.iterator(); j.hasNext();) {
        VariableInfo varInfo = (VariableInfo)j.next();
        parameters.add(new MemberInfo2(projectEntry, null, varInfo));
      }
      projectEntry.items = parameters;
    }

    this.rootGroup = new NamedList(type.name, projectEntries);
    new ProjectEntry(context, holder.source);
    // The holder's property mappings are copied now, so later changes to holder.properties are not
    // seen.
    entries.putAll(holder.properties);
  }

  public final Collection getKeys() {
    // Returns a live view of the keys of the copied properties.
    return entries != null ? entries.keySet() : null;
  }

  /**
   * Entries are equal when their name, root group name and context are all equal.
   */
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    else if (object instanceof NavigatorEntry) {
      NavigatorEntry mine = this;
      NavigatorEntry discoverEntry = (NavigatorEntry)object;

      if (mine.name.equals(discoverEntry.name)
      && mine.rootGroup.name.equals(discoverEntry.rootGroup.name)) {
        return mine.context.equals(discoverEntry.context);
      }
    }
    return false;
  }
}
