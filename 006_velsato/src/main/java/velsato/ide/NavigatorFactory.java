/*
 * Creates project navigators by domain name from a fixed table of classes, using each class's
 * public constructor that takes a Composite and an INavigatorManager. An unknown domain yields
 * null, and hasNavigator lets callers check a name beforehand.
 */
package velsato.ide;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import velsato.framework.frame.INavigatorManager;

import org.eclipse.swt.widgets.Composite;

public final class NavigatorFactory {

  private static final HashMap navigators= new HashMap();

  static {
    navigators.put("archive", ArchiveNavigator.class);
    navigators.put("classes", ClassesNavigator.class);
    navigators.put("component", ComponentNavigator.class);
    navigators.put("simulation", SimulationNavigator.class);
    navigators.put("java", JavaNavigator.class);
    navigators.put("netlist", NetlistNavigator.class);
  }

  public static
  ProjectNavigator createNavigator(String domain, Composite parent, INavigatorManager manager) throws IdeDetailedException {
    Class navigator=(Class)navigators.get(domain);
    if (navigator != null) {
      try {
        Constructor cons=navigator.getConstructor(new Class[] {Composite.class, INavigatorManager.class});
        return (ProjectNavigator)cons.newInstance(new Object[] {parent, manager});
      } catch (Exception e) {
        // Any failure, including one thrown inside the constructor, is rethrown with the caught
        // exception's cause, which can be null for a failed lookup.
        throw new IdeDetailedException("FATAL ERROR! Could not load navigator for domain \"" + domain + "\"!", e.getCause());
      }
    } else
      return null;
  }
  
  public static
  boolean hasNavigator(String domain) {
    return navigators.containsKey(domain);
  }
}
