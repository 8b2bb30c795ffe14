/*
 * Pairs a root entry with a map of further entries, both publicly mutable.
 */
package velsato.ide;

import java.util.HashMap;

public final class ModuleState {

  public Jcar5Entry root=null;

  public HashMap entries=new HashMap();
  
  public ModuleState() {}
}
