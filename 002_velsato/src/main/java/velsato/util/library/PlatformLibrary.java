package velsato.util.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import velsato.util.component.Component;
import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.domain.netlist.Netlist;
import velsato.util.simulation.SimulationEnvironment;

public class PlatformLibrary extends Library {

  /**
   * Both load and PlatformLibraryFilter test this suffix with contains, not endsWith, so text may
   * follow the suffix in the name.
   */
  public static final String PLATFORM_LIBRARY_NAME_SUFFIX = "_platform.jar";

  /**
   * These maps are keyed by element name, so a later element with the same name replaces an
   * earlier one. They are never cleared, so loading again adds to them.
   */
  private HashMap simEnvironments = new HashMap();
  private HashMap components = new HashMap();
  private HashMap netlists = new HashMap();


  public PlatformLibrary() {
    super();
  }

  /**
   * Lädt die Library und extrahiert deren Platform-Elemente.
   * 
   * @see velsato.util.library.Library#load(java.lang.String)
   */
  @Override
  public void load(String path) throws LibraryException {
    // The suffix check comes before super.load, so a rejected path neither touches the cache nor
    // creates a container.
    if (path.contains(PLATFORM_LIBRARY_NAME_SUFFIX)) {
      super.load(path);

      // extrahiere Elemente der Platform aus der Library
      extractSimulationEnvironments();
      // Extraction reads the container's entities, so it must follow super.load.
      extractComponents();
      extractNetlists();
    } else {
      throw new LibraryException(path + " is not a platform library.");
    }
  }

  /**
   * Speichert alle in der Lib vorh. Ablaufumgebungen in der entspr. HashMap.
   */
  private void extractSimulationEnvironments() {
    ArrayList entities = getEntityListByFilter(new IEntityFilter() {
      public final boolean accept(IEntity entity) {
        return (entity instanceof SimulationEnvironment);
      }
    }, false);

    for (Iterator iterator = entities.iterator(); iterator.hasNext();) {
      IEntity entity = (IEntity) iterator.next();
      SimulationEnvironment simEnvironment = (SimulationEnvironment) entity;

      // Only simulation environments get a back reference to this library.
      simEnvironment.setSourceLibrary(this);
      simEnvironments.put(simEnvironment.getName(), simEnvironment);
    }
  }

  /**
   * Liefert alle zur Platform gehoerenden Ablaufumgebungen.
   * 
   * @return die Ablaufumgebungen
   */
  public HashMap getSimulationEnvironments() {
    // Returns the live map, not a copy.
    return simEnvironments;
  }

  /**
   * Speichert alle in der Lib vorh. Platform-Elemente in den entspr. HashMaps.
   */
  private void extractComponents() {
    ArrayList entities = getEntityListByFilter(new IEntityFilter() {
      public final boolean accept(IEntity entity) {
        return (entity instanceof Component);
      }
    }, false);

    for (Iterator iterator = entities.iterator(); iterator.hasNext();) {
      IEntity entity = (IEntity) iterator.next();
      Component component = (Component) entity;
      components.put(component.getName(), component);
    }
  }

  /**
   * @return the components
   */
  public HashMap getComponents() {
    return components;
  }

  /**
   * Speichert alle in der Lib vorh. Platform-Elemente in den entspr. HashMaps.
   */
  private void extractNetlists() {
    ArrayList entities = getEntityListByFilter(new IEntityFilter() {
      public final boolean accept(IEntity entity) {
        return (entity instanceof Netlist);
      }
    }, false);

    for (Iterator iterator = entities.iterator(); iterator.hasNext();) {
      IEntity entity = (IEntity) iterator.next();
      Netlist netlist = (Netlist) entity;
      netlists.put(netlist.getName(), netlist);
    }
  }

  /**
   * @return the netlists
   */
  public HashMap getNetlists() {
    return netlists;
  }
}
