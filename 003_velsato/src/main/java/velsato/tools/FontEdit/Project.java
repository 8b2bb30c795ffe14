package velsato.tools.FontEdit;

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
 *  This class holds and maps the project data.
 */
public final class Project implements IFileContainer
{
    /**
     *  Resource bundle for project texts.
     */
    public static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.util.project");

    /**
     *  A map with name / build entry pairs.
     */
    public HashMap entriesByName;

    /**
     * Entries are read in order by onChange.
     */
    private List pending;

    private FontInfo info = new FontInfo();

    /**
     *  The project settings.
     */
    public Hashtable settings = new Hashtable();

    /**
     *  The project profile.
     */
    public Profile profile;

    /**
     *  Registers the project class name.
     */
    static
    {
        // This runs once, when the class is loaded.
        ClassRegistry.register("velsato.util.project.Project");
    }

    public File file;

    /**
     *  Names of the build entries.
     */
    public Set names;
    public String title;
    public IArchiveFileLoader archiveLoader;
    public IArchiveFilePool archivePool;
    public ICompilerFactory compilerFactory;
    public ProjectState state;

    /**
     *  Creates a new, empty Project.
     */
    public Project()
    {
        new Hashtable();
        entriesByName = new HashMap();
        names = new HashSet();
        pending = new Vector();
        new ArrayList();
        new CpuList();
        state = new ProjectState();
    }
    
	/**
	 *  Walks through the pending entries.
	 */
	public final void onChange(ProjectEvent hint)
	{
		for (int i = 0; i < pending.size(); i++)
			pending.get(i);
	}
	

    /**
     * Finds an build entry by a given name.
     */
    public final BuildEntry getEntry(String name)
    {
        // Returns null for an unknown name.
        return (BuildEntry)entriesByName.get(name);
    }

    /**
     *  Returns all build entries sorted by build priority.
     */
    private List sortedEntries()
    {
        // Precondition: every name in names has an entry in entriesByName, because the comparator
        // calls getPriority on each element.
        List sorted = new ArrayList();

        String name;
        Iterator iterator = names.iterator();

        while (iterator.hasNext())
        {
            name = (String)iterator.next();
            sorted.add(entriesByName.get(name));
        }

        Collections.sort(sorted, new Comparator()
        {
            private static int compareEntries(BuildEntry p1,
                    BuildEntry p2)
            {
                // Comparing p2 to p1 sorts by descending priority, so priorities 1, 5, 3 come out
                // as 5, 3, 1. Collections.sort is stable, so equal priorities keep the set's
                // iteration order.
                Integer l1 = new Integer(p2.getPriority());
                return l1.compareTo(Integer.valueOf(p1.getPriority())); 
            }

            public int compare(Object o1, Object o2)
            {
                return compareEntries((BuildEntry)o1, (BuildEntry)o2);
            }
        });

        return sorted;
    }

    /**
     *  Returns the project settings, or <CODE>null</CODE> if there are none.
     */
    public final Hashtable getSettings()
    {
        if (settings == null)
            return null;

        // The live table is returned, so changes made by the caller affect this project.
        Hashtable classSettings = settings;
        
       
        return classSettings;
    }

    /**
     *  Returns the project name.
     */
    public final String getName()
    {
        // A null or empty name falls back to the localized "unknown" text.
        return (info.name == null || info.name.length() == 0) ? bundle.getString("unknown") : info.name;
    }

    /**
     *  Tests if this Project is equal to an obj.
     *
     *  @param obj the object (as a Project) to compare with.
     */
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj instanceof Project)
        {
            Project project = (Project)obj;
            // Distinct projects are equal only when this one has a file and both files are equal.
            // Two distinct projects without a file are never equal.
            if (file != null)
                return (file.equals(project.file));
        }

        return false;
    }

    /**
     *  Returns a hash code that agrees with equals.
     */
    public final int hashCode()
    {
        return (file != null) ? file.hashCode() : super.hashCode();
    }

    public final String getBaseDirectory()
    {
        // Falls back to "." when there is no file, whereas getDirectory gives null.
        return (file != null) ? file.getParent() : ".";
    }

    public final String getContainerName()
    {
        return info.name;
    }

    public final String getDirectory()
    {
        return (file != null) ? file.getParent() : null;
    }

    public final String getRelativeDirectory(File nodeFile)
    {
        return (nodeFile != null) ? FileUtils.getRelativeDirectory(file, nodeFile) : file.getParent();
    }

    /**
     * Files match by equal absolute-path strings across all build entries; no canonicalisation is
     * done here.
     */
    public final boolean contains(File nodeFile)
    {
    	Iterator iterator = sortedEntries().iterator();
        
        
        while (iterator.hasNext())
        {
        	BuildEntry entry = (BuildEntry)iterator.next();
        	Iterator iterator1 = entry.getFiles().iterator();
	
			while (iterator1.hasNext())
			{
				velsato.util.file.File file = (velsato.util.file.File)iterator1.next();
				velsato.util.file.File file1;
				if ((file1 = file).getAbsolutePath().equals(nodeFile.getAbsolutePath()))
					return true;
			}
        }

        return false;
    }
}
