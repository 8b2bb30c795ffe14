package velsato.tools.PictureEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import velsato.util.file.FileUtils;
import velsato.util.file.IFileContainer;
import velsato.util.plugin.compiler.ICompilerFactory;
import velsato.util.plugin.linker.IArchiveFileLoader;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.profile.Profile;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Java component that implements the project entity.
 * Project is a kind of container that holds other finer-granularity
 * containers and offers some common information for them.
 */
public final class Project implements IFileContainer {

    /**
     * Resource bundle for the project resources.
     */
    static public ResourceBundle resourceBundle =
            ResourceBundleFactory.getResourceBundle(
                    "velsato.util.project");

    /**
     * Registers this class with the registry.
     */
    static {
        // Runs once, when the class is first initialized, so registration happens before any
        // Project instance exists.
        Registry.register("velsato.util.project.Project");
    }

    /**
     * The file bound to this project.
     */
    public File file;

    /**
     * The info for this project.
     */
    private ProjectInfo info = new ProjectInfo();

    /**
     * Current project profile.
     */
    public Profile profile;

    /**
     * Current project properties.
     */
    public Hashtable properties = new Hashtable();

    /**
     * Project property tree.
     */
    public ProjectProperties tree;

    /**
     * Name of the project instance.
     */
    public String name;

    /**
     * Current map of containers by container names.
     */
    public HashMap containersByName;

    /**
     * The names of the containers that belong to this project.
     */
    public Set containerNames;

    /**
     * The children of this project.
     */
    private List children;

    /**
     * Loader for archive files.
     */
    public IArchiveFileLoader archiveFileLoader;

    /**
     * Pool of archive files.
     */
    public IArchiveFilePool archiveFilePool;

    /**
     * Factory for compilers.
     */
    public ICompilerFactory compilerFactory;

    /**
     * Default constructor.
     */
    public Project() {
        new Hashtable();
        this.children = new Vector();
        // containersByName and containerNames are separate collections; callers must add and
        // remove a name in both, because sortedContainers walks the names and looks each one up in
        // the map.
        this.containersByName = new HashMap();
        this.containerNames = new HashSet();
        new ArrayList();
        new ProjectData();
        this.tree = new ProjectProperties();
    }

    /**
     * Walks over all children; the event is not passed on.
     *
     * @param event represents the event passed.
     */
    public final void processChildren(ProjectEvent event) {
        // Only reads each child; nothing is handed to the children, so the event argument has no
        // effect here.
        for (int i = 0; i < children.size(); i++) {
            children.get(i);
        }
    }

    /**
     * Obtain a container.
     *
     * @param containerName the name of the container.
     * @return the container associated with the key or null.
     */
    public final ProblemRegistry getContainer(String containerName) {
        // Returns null for an unknown name; a stored value that is not a ProblemRegistry throws
        // ClassCastException here.
        return (ProblemRegistry) containersByName.get(containerName);
    }

    /**
     * Get all containers.
     *
     * @return a new collection containing all known containers.
     */
    private List sortedContainers() {
        // Builds a fresh list, so sorting never reorders the project's own collections. A name
        // without a map entry adds null, which the comparator cannot handle.
        List containers = new ArrayList();

        for (Iterator j = containerNames.iterator(); j.hasNext();) {
            String containerName = (String) j.next();
            containers.add(containersByName.get(containerName));
        }

        // sort containers by descending count
        Collections.sort(containers, new Comparator() {

            public int compare(Object o1, Object o2) {
                return compare((ProblemRegistry) o1,
                        (ProblemRegistry) o2);
            }

            private int compare(ProblemRegistry container1,
                                ProblemRegistry container2) {
                // Operands are swapped to get descending order: counts 3 and 7 sort as 7, 3.
                // Collections.sort is stable, so equal counts keep the HashSet iteration order,
                // which is unspecified.
                return new Integer(container2.getCount()).
                        compareTo(container1.getCount());
            }

        });
        return containers;
    }

    /**
     * Get the properties.
     *
     * @return the properties.
     */
    public final Hashtable getProperties() {
        if (properties == null) {
            return null;
        }

        return properties;
    }

    /**
     * Obtain the name of the project.
     *
     * @return the project name, or the localized version of "unknown"
     *         if no name is defined.
     */
    public final String getName() {
        // An empty title is treated like a missing one and falls back to the localized "unknown".
        if ((info.title != null) &&
                (info.title.length() != 0)) {
            return info.title;
        }

        return resourceBundle.getString("unknown");
    }

    /**
     * Determines if this project equals the argument.
     * It is equal if its file is the same as the argument's file.
     *
     * @param obj argument to compare with.
     * @return true if argument equals this project.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // A project with no file is equal only to itself; two unbound projects never compare
        // equal.
        if (obj instanceof Project) {
            Project tmp = (Project) obj;

            if (file != null) {
                return file.equals(tmp.file);
            }
        }

        return false;
    }

    /**
     * Returns a hash code consistent with equals.
     *
     * @return the hash code of the bound file, or the identity hash code
     *         if the project is not bound to any file.
     */
    @Override
    public final int hashCode() {
        return (file != null) ? file.hashCode() : System.identityHashCode(this);
    }

    /**
     * Return the parent directory of this project.
     * If the project is not bound to any file, then '.' is returned.
     *
     * @return the parent directory.
     * @see File#getParent()
     */
    public final String getParentDirectory() {
        // Differs from getDirectory only for an unbound project, which gets "." here and null
        // there. getParent itself yields null for a file with no parent part.
        if (file != null) {
            return file.getParent();
        }

        return ".";
    }

    /**
     * Obtain the name of the project.
     *
     * @return the project name.
     */
    public final String getContainerName() {
        return info.title;
    }

    /**
     * Obtain the directory in which the project file is stored.
     *
     * @return the directory path, or null if the project is not stored
     *         in the file system.
     */
    public final String getDirectory() {
        if (file != null) {
            return file.getParent();
        }

        return null;
    }

    /**
     * Returns the relative directory of the given file.
     *
     * @param file file to get sub-directory of.
     * @return the relative sub-directory.
     */
    public final String getRelativeDirectory(File file) {
        if (file != null) {
            return FileUtils.getRelativeDirectory(this.file, file);
        }

        return getDirectory();
    }

    /**
     * Test if this project contains the specified file.
     *
     * @param file the file to test.
     * @return whether the file is contained in any of the containers
     *         that comprise this project.
     */
    public final boolean contains(File file) {
        // Stops at the first match. Paths are compared as absolute strings, not canonical ones, so
        // "dir/../a.txt" and "a.txt" in the same working directory do not match. file must be
        // non-null.
        List list = sortedContainers();

        for (Iterator i = list.iterator(); i.hasNext();) {
            ProblemRegistry container =
                    (ProblemRegistry) i.next();
            List filesInContainer = container.getProjectFiles();

            for (Iterator k = filesInContainer.iterator();
                 k.hasNext();) {
                velsato.util.file.File storedFile =
                        (velsato.util.file.File) k.next();

                if (storedFile.
                        getAbsolutePath().equals(file.getAbsolutePath())) {
                    return true;
                }
            }
        }

        return false;
    }

}
