/*
 * Maps target names, such as the upload, simulator and debugger constants, to their ParameterList.
 */
package velsato.util.plugin.linker;

import java.util.HashMap;

/**
 * List for all compiler/linker target parameter.
 * 
 *  
 */
public class TargetList
{

  public HashMap targets;

  public static final String TARGET_UPLOAD    = "upload";
  public static final String TARGET_SIMULATOR = "simulator";
  public static final String TARGET_DEBUGGER  = "debugger";   
  
  public TargetList()
  {
    targets       = new HashMap();
  }
  
  public ParameterList getParameterList(String target)
  {
    // Returns null for an unset target; any other type put directly into the public map makes this
    // cast throw.
    return (ParameterList) targets.get(target);
  }
  
  public void setParameterList(String target, ParameterList parameterList)
  {
    // Setting the same target again replaces its earlier list.
    targets.put(target, parameterList);
  }
}
