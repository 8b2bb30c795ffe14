/*
 * Models a netlist element with lazily created lists of library dependencies and resources, and
 * locates netlists either by point or by path. Loading reads the content stream as a string,
 * re-encodes it and unmarshals it into this instance with a CircuitUnmarshaller through a jibx
 * context. findNetlist splits a path into directory and file name, looks up the class path manager
 * registered under that directory and returns the first netlist entry whose name matches the file
 * name.
 */
package velsato.tools.MelodyEdit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.util.project.IEditableContent;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Represents a netlist.
 * 
 */
public final class Netlist extends BaseElement implements ValueHolder
{
  // dependencies
  public List dependencies;

  public List resources;

  /**
   * Subset of dependencies whose path contains _platform.jar; filled only through addDependency.
   */
  private List platformJars = new ArrayList();

  /**
   * Creates a new netlist
   */
  public Netlist()
  {
    super("netlist", null);
  }

  /**
   * Creates a new netlist and reads the data from the given content.
   * @param path the path
   * @param content the content to read
   * @throws XMLException
   * @throws IOException
   */
  public Netlist(String path, IEditableContent content)
      throws XMLException, IOException
  {
    super("netlist", content);
    load(path, this, content.getInputStream());
  }

  public final boolean hasDependencies()
  {
    // The lists stay null until the first add, so these checks report whether anything was ever
    // added.
    return this.dependencies != null;
  }

  /**
   * Adds a dependency
   * @param dependency the dependency
   */
  public final void addDependency(LibraryEntry dependency)
  {
    if (this.dependencies == null)
    {
      this.dependencies = new ArrayList();
    }

    this.dependencies.add(dependency);
    // The dependency's path must be non-null here; the dependency is added to dependencies before
    // this check, so a platform jar ends up in both lists.
    if (dependency.path.contains("_platform.jar"))
    {
      this.platformJars.add(dependency);
    }

  }

  public final boolean hasResources()
  {
    return this.resources != null;
  }

  public final void addResource(NamedItemList resource)
  {
    if (this.resources == null)
    {
      this.resources = new ArrayList();
    }

    this.resources.add(resource);
  }

  /**
   * Returns the first selected dependency that matches the given position.
   * @param point the position
   * @return the dependency, or null if there is none
   */
  public final LibraryEntry findDependency(Point2F point)
  {
    if (this.hasDependencies())
    {
      for (int i = 0; i < this.dependencies.size(); ++i)
      {
        LibraryEntry dependency;
        // Insertion order decides which entry wins when several selected entries match the point.
        if ((dependency = (LibraryEntry) this.dependencies.get(i)).selected
            && point.matches(dependency.position))
        {
          return dependency;
        }
      }
    }

    return null;
  }

  public static Netlist findNetlist(
      String path,
      Hashtable managers,
      boolean flag) throws IOException
  {
    try
    {
      int separatorIndex;
      if ((separatorIndex = path.lastIndexOf("/")) == -1)
      {
        separatorIndex = path.lastIndexOf(File.separator);
      }

      // The separator must not be the first character and must have at least one character after
      // it; lib/core.net gives directory lib and file name core.net, while /core.net or lib/
      // return null.
      if (separatorIndex > 0 && path.length() > separatorIndex + 1)
      {
        String directory = path.substring(0, separatorIndex);
        String fileName = path.substring(separatorIndex + 1);

        ClassPathManager manager;
        for (int i = 0; i < managers.size(); ++i)
        {
          if ((manager = (ClassPathManager) managers.get(directory)) != null)
          {
            ArrayList entries = manager.filterEntries(new Filter()
            {
              public final boolean accept(ValueHolder holder)
              {
                return holder instanceof Netlist;
              }
            }, flag);

            for (int j = 0; j < entries.size(); ++j)
            {
              Netlist netlist;
              if ((netlist = (Netlist) entries.get(j)).name.equals(fileName))
              {
                return netlist;
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including a map value that is not a ClassPathManager, is printed and rethrown
      // as an IOException carrying only the message.
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }

    return null;
  }

  private static Netlist load(
      String path,
      Netlist netlist,
      InputStream stream) throws XMLException, IOException
  {
    String text = CompatibilityTools.unmarshalString(stream);
    // The string is turned back into bytes with the platform default charset before unmarshalling.
    ByteArrayInputStream input = new ByteArrayInputStream(text.getBytes());

    Netlist result = (new CircuitUnmarshaller())
        .unmarshal(netlist, UnmarshallingContextFactory.create("jibx", input));
    path = path + File.separator + result.name;
    return result;
  }

}
