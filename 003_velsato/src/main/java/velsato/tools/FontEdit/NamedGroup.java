/*
 * Named list of Child entries in which each entry points back to its group. Two groups are equal
 * when their names match and their entries' element names match pair by pair in order.
 */
package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NamedGroup {
  private String name;
  private List entries;

  public NamedGroup(String name) {
    this.entries = new ArrayList();
    this.name = name;
  }

  public final void setEntries(List entries) {
    // Accepts null; otherwise every entry's group field is set to this group, replacing any
    // earlier owner.
    this.entries = entries;
    if(this.entries != null) {
      Iterator iterator = this.entries.iterator();

      while(iterator.hasNext()) {
        Child entry;
        (entry = (Child)iterator.next()).group = this;
      }
    }

  }

  @Override
  public final boolean equals(Object other) {
    if(other == this) {
      return true;
    } else if(other instanceof NamedGroup) {
      NamedGroup group = (NamedGroup)other;
      if(this.name.equals(group.name)) {
        int size;
        // Lists of different sizes are unequal without comparing names; lists of equal size
        // compare the element names at each index.
        if((size = this.entries.size()) == group.entries.size()) {
          for(int i = 0; i < size; ++i) {
            if(!((Child)this.entries.get(i)).element.getName().equals(((Child)group.entries.get(i)).element.getName())) {
              return false;
            }
          }

          return true;
        }
      }
    }

    return false;
  }
}
