package velsato.ide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A project node container contains project nodes as children.<br>
 * It is possible to add new project nodes to the container, find children by
 * name and list or delete project nodes.
 */
public class ProjectNodeContainer
    extends ConfigurableObject implements ChildContainer {
  /** A list containing all children assigned to this project node */
  public List children = new ArrayList ();

  /** The set of registered names */
  public HashSet names = new HashSet ();


  /** Constructor for the project node container class. */
  public ProjectNodeContainer (final LayoutComponent layout) {
    // init the profile
    super (layout);
  }


  /** Constructor for the project node container class. */
  public ProjectNodeContainer () {
    // init the configuration profile
    super ();
  }


  /** Copy constructor for the project node container class. */
  private ProjectNodeContainer (final ProjectNodeContainer parent) {
    // init the base configuration
    super (parent);

    // add all names
    this.names = (HashSet) parent.names.clone ();

    // duplicate each child
    for (final Iterator i = parent.children.iterator (); i.hasNext ();) {
      // Each child is cloned and re-parented to the copy, so the copy and the original never share
      // child objects.
      final ConfigSettings child = (ConfigSettings) ( (ConfigSettings) i.next ())
          .clone ();
      this.children.add (child);
      child.setProfile (this);
    }
  } // copy constructor


  /** Sets a value and resets the matching member in all children. */
  public final void setValue (final MemberInfo2 m, final Object obj) {
    if (disposed) {
      return;
    }
    // set the value of the project node
    super.setValue (m, obj);

    // If this runs from the superclass constructor, children is still null, because field
    // initializers run after super(); the initializer then replaces this list.
    if (children == null) {
      children = new ArrayList ();
    }
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      final ConfigSettings child = (ConfigSettings) i.next ();
      for (final Iterator j = child.getDefinition ().members.iterator (); j.hasNext ();) {
        final MemberInfo2 member = (MemberInfo2) j.next ();
        if (member.equals (m)) {
          // Only the first equal member of each child is cleared, then the search moves on to the
          // next child.
          child.setValue (member, (Object) null);
          break;
        }
      }
    }
  } // setValue;


  /** Sets the settings and resets the matching member in all children. */
  public final void setSettings (final MemberInfo2 m, final String[] obj) {
    if (disposed) {
      return;
    }
    // set the settings of the project node
    super.setSettings (m, obj);

    if (children == null) {
      children = new ArrayList ();
    }
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      final ConfigSettings child = (ConfigSettings) i.next ();
      for (final Iterator j = child.getDefinition ().members.iterator (); j.hasNext ();) {
        final MemberInfo2 member = (MemberInfo2) j.next ();
        if (member.equals (m)) {
          child.setSettings (member, (String[]) null);
          break;
        }
      }
    }
  } // setSettings;


  /** Sets a setting and resets the matching member in all children. */
  public final void setSetting (final MemberInfo2 m, final String obj) {
    if (disposed) {
      return;
    }
    // set the settings of the project node
    super.setSetting (m, obj);

    if (children == null) {
      children = new ArrayList ();
    }
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      final ConfigSettings child = (ConfigSettings) i.next ();
      for (final Iterator j = child.getDefinition ().members.iterator (); j.hasNext ();) {
        final MemberInfo2 member = (MemberInfo2) j.next ();
        if (member.equals (m)) {
          child.setSetting (member, (String) null);
          break;
        }
      }
    }
  } // setSetting;


  /**
   * Check if the given name exists already in the node container. If so,
   * return a new, unique name by adding a proper suffix to the given name. If
   * not, return the given name.
   */
  public final String uniqueName (final String name) {
    // check if the name is registered
    boolean isContained = false;
    // Uniqueness is checked against the children's names, not against the names set.
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      if ( ( (ConfigSettings) i.next ()).getName ().equals (name)) {
        isContained = true;
        break;
      }
    }

    // if the name is not contained, return it
    if (!isContained) {
      return name;
    }

    // get the base name and the start counter
    int counter = 1;
    String baseName = name;
    // A trailing "_<digits>" after at least one character is taken as a counter. For example,
    // "pin_3" gives base "pin" and the search starts at "pin_4", while a taken "pin" yields
    // "pin_2".
    if (name.matches (".+_\\d+")) { //$NON-NLS-1$
      final int i = name.lastIndexOf ("_"); //$NON-NLS-1$
      try {
        // If the digits overflow an int, the counter stays 1 but the suffix is still stripped.
        counter = Integer.parseInt (name.substring (i + 1));
      } catch (final NumberFormatException ex) {
      }
      baseName = baseName.substring (0, i);
    }

    // check for counted names of the base name
    while (true) {

      // build a new name
      counter++;
      final String cursor = baseName + "_" + counter; //$NON-NLS-1$

      // check if the name is registered
      boolean found = false;
      // The loop ends because there are only finitely many children to collide with.
      for (final Iterator i = children.iterator (); i.hasNext ();) {
        if ( ( (ConfigSettings) i.next ()).getName ().equals (cursor)) {
          found = true;
          break;
        }
      }

      // if the name is not contained, return it
      if (!found) {
        return cursor;
      }
    }
  } // uniqueName


  /**
   * Overwritten to implement the clone method for project node containers.
   * 
   * @see Object#clone()
   */
  public Object clone () {
    if (disposed) {
      // A disposed container cannot be cloned and yields null.
      return null;
    }
    // return the duplicated instance
    return new ProjectNodeContainer (this);
  } // clone


  /**
   * Overwritten to first remove all node children and then perform the normal
   * load process.
   */
  public void load () {
    // Children are removed first, so load starts from an empty child list.
    if (disposed) {
      return;
    }
    // remove all children
    removeAllChildren ();

    // perform the normal load process
    super.load ();
  } // load


  /** Save itself first and then all children. */
  public final void save () {
    if (disposed) {
      return;
    }
    // save this instance
    super.save ();

    // save all children
    if (children == null) {
      return;
    }
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      ( (ConfigSettings) i.next ()).save ();
    }
  } // save


  /** Set the configuration and pass a copy to all children without one. */
  public final void setConfig (final Duplicable o) {
    if (disposed) {
      return;
    }
    super.setConfig (o);

    if (children == null) {
      return;
    }
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      final ConfigSettings child = (ConfigSettings) i.next ();
      if (child.getConfig () == null) {
        // Each child without a configuration gets its own clone of source, so children never share
        // one instance.
        child.setConfig ( (Duplicable) source.clone ());
      }
    }
  } // setConfig


  /**
   * Return all contained childs.
   * 
   * @return all contained childs
   */
  public final List getChildren () {
    // The live list is returned, so changes by the caller affect this container.
    return children;
  } // getChildren


  /** Find a child by name. */
  public final ConfigSettings findChild (final String name) {
    if (disposed) {
      return null;
    }
    if (name == null) {
      return null;
    }
    // this node?
    if (baseName.equals (name)) {
      // This node is matched by baseName, while children are matched by getDescription. The search
      // is depth-first and the first match wins.
      return this;
    }
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      final ConfigSettings s = (ConfigSettings) i.next ();
      // check the name
      if (s.getDescription ().equals (name)) {
        return s;
      }

      // search through child containers
      if (s instanceof ChildContainer) {
        // search in the child
        final ConfigSettings child = ((ChildContainer) s).findChild (name);
        if (child != null) {
          return child;
        }
      }
    }

    // nothing found
    return null;
  } // findChild


  /** Add a new child to the container. */
  public final void addChild (final ConfigSettings c) {
    // -1 means append at the end.
    insertChild (c, -1);
  } // add child


  /** Insert a new child node. */
  public void insertChild (final ConfigSettings c, final int i) {
    if (disposed) {
      return;
    }
    // is the child already member?
    if (children.contains (c)) {
      // A child that is already contained is ignored, and no event is fired for it.
      return;
    }

    // add the child
    if ( (i < 0) || (i > children.size ())) {
      // An index that is negative or beyond the size appends the child instead of failing.
      children.add (c);
    } else {
      children.add (i, c);
    }

    // register the child
    c.setProfile (this);

    // load the configuration
    if ( (source != null) && (c.getConfig () == null)) {
      // Only a child without its own configuration gets a clone of source.
      c.setConfig ( (Duplicable) source.clone ());
    }

    // fire an add event
    fireChange (1, c);
  } // insert child


  /** Remove all children of this node. */
  public final void removeAllChildren () {
    if (disposed) {
      return;
    }
    // remove all children
    for (final Iterator i = children.iterator (); i.hasNext ();) {
      ( (ConfigSettings) i.next ()).load ();
    }
    // Each child has already been loaded before the list is cleared.
    children.clear ();
  } // removeAllChildren


  /** Check if the node's name exists already. */
  public boolean isNameRegistered (final ConfigSettings node) {
    if (disposed) {
      return false;
    }
    if (node != null) {
      // This checks the names set by description, not the current children. A null node counts as
      // not registered.
      return this.names.contains (node.getDescription ());
    }

    // this name is new
    return false;
  } // isNameRegistered


  /** Rename all references to the given name. */
  public final void renameReference (final String oldName,
                                     final String newName) {
    if (disposed) {
      return;
    }
    // rename in the names collection
    if (names.contains (oldName)) {
      // The new name is only registered when the old one was present.
      names.remove (oldName);
      names.add (newName);
    }

    // search for the root page
    final ApplicationContainer rootNode = getRootNode ();
    if (rootNode == null) {
      return;
    }
    final ChildContainer rootPage = rootNode.getRootPage ();
    if (rootPage == null) {
      return;
    }

    // is the root page named by the old name?
    if (rootPage.getDescription ().equals (oldName)) {
      // The root page keeps its selection under the new name.
      rootNode.setSelection (newName);
    }
  } // renameReference


  /** Inform the nearest parent value callback about a change. */
  public final void fireChange (final int id, final Object info) {
    if (disposed) {
      return;
    }
    // inform the first value callback
    ChildContainer node = this;
    // Walks up from this node, including itself. Only the nearest ValueCallback is notified;
    // without one, nothing happens.
    while (node != null) {
      if (node instanceof ValueCallback) {
        ( (ValueCallback) node).notifyAdded (this, info, id);
        break;
      }

      // search for the next parent node
      node = node.getParent ();
    } // while
  } // fireChange


}
