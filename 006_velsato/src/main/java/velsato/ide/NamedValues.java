package velsato.ide;

import java.util.List;

/**
 * Pairs a name with a list; the list is stored, not copied.
 */
public final class NamedValues {
   
   public String name;
   public List values;

   public NamedValues(String name, List values) {
      this.name = name;
      this.values = values;
   }
}
