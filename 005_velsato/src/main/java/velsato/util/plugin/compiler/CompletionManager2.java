/*
 * Builds the class-linking setup for a project's archive pool and, when a main class exists, asks
 * the pool to create the archive from it. complete reads the project's profile, the "classes" and
 * "archive" content options and the devicelib directory. It hands the pool the built-in libraries,
 * then an ordered list of library directories, then the class files, in that order before
 * createArchive. The pool is finally passed to the archive component, and the warnings of the run
 * are kept for getWarnings.
 */
package velsato.util.plugin.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import velsato.tools.MelodyEdit.ArchiveComponent;
import velsato.tools.MelodyEdit.ClassPathManager;
import velsato.tools.MelodyEdit.ClassesComponent;
import velsato.tools.MelodyEdit.DirectoryConfig;
import velsato.tools.MelodyEdit.EditProject;
import velsato.tools.MelodyEdit.EditorException;
import velsato.tools.MelodyEdit.JavaClassNode;
import velsato.tools.MelodyEdit.NullProfile;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.profile.Profile;

/**
 * Manager class to create class linking hierarchy.
 *
 */
public class CompletionManager2
{
	/**
	 * Set only by a complete call that gets past the early returns, either to the pool's warnings
	 * or to an exception message; an early return keeps the previous value.
	 */
	private String warnings;

    public void complete(EditProject project) throws EditorException
    {
        Profile profile;
        // Without a real profile there is no built-in API or library list, so the call does
        // nothing.
        if ((profile = project.profile) == null || profile instanceof NullProfile)
        {
            return;
        }

        ClassesComponent classesComponent = (ClassesComponent) project.getContentOptions("classes");
        ArchiveComponent archiveComponent = (ArchiveComponent) project.getContentOptions("archive");
		// Only the classes component is required; the archive component may be null and is checked
		// at the end.
		if (classesComponent == null) return;

        // Set files to be processed
        List files = classesComponent.getFiles();
        JavaClassNode main = classesComponent.getMainClass();
        
        String dir = DirectoryConfig.getDirectory("devicelib");
        
        IArchiveFilePool archiveFilePool = project.archivePool;

        // The built-in API name is resolved inside the devicelib directory; if canonicalising
        // fails, the list stays empty but is still set on the pool.
        String s = profile.getBuiltInApi();
        List l = new ArrayList();
        if (s != null)
        {
            try
            {
                File libFile = new File(dir, s).getCanonicalFile();
                l.add(libFile);
            }
            catch (IOException ioex)
            {
                ioex.printStackTrace();
            }
        }
        
        archiveFilePool.setBuiltInLibraries(l);

        List liblist = new ArrayList();
        // Each distinct parent directory of the class files is added once, and the main class's
        // directory goes to index 0. Example: files a/X, b/Main (main), a/Y give [b, a]. If an
        // earlier file already added the main class's directory, it stays where it was.
        for (int i = 0; i < files.size(); i++)
        {
            velsato.util.file.File file = (velsato.util.file.File) files.get(i);
            File path = file.getParentFile();
            if (liblist.contains(path) == false)
            {
                if (main != null && file.equals(main.getFile()))
                {
                    liblist.add(0, path);
                }
                else
                {
                    liblist.add(path);
                }
            }
        }

        // Add the class paths of class path managers with a main method
        Hashtable classPaths = project.getClassPaths();
        if (classPaths != null)
        {
            // Only managers that report a main method and whose name is an existing path are
            // added, and duplicates are skipped.
            for (String pluginId : (Set<String>) classPaths.keySet())
            {
                ClassPathManager classPathManager = (ClassPathManager) classPaths.get(pluginId);
                if (classPathManager == null || classPathManager.hasMainMethod() == false)
                    continue;
                File path = new File(classPathManager.getName());
                if (path.exists() && !liblist.contains(path))
                {
                    liblist.add(path);
                }
            }
        }

        // Add project base directory.
        String projectBase = project.getBaseDirectory();
        if (!projectBase.endsWith(File.separator))
        {
            projectBase = projectBase + File.separator;
        }
        try
        {
            // The project base and its bin directory are appended without a duplicate check, and
            // an IOException silently drops the entry.
            liblist.add(new File(projectBase).getCanonicalFile());
        }
        catch (IOException ioe)
        {
        }

        // Be sure to have the default output directory.
        File defaultOutDir = new File(projectBase, "bin");
        try
        {
            liblist.add(defaultOutDir.getCanonicalFile());
        }
        catch (IOException ioe)
        {
        }

        List profileEntries = profile.getLibraryNames();
        if (profileEntries.size() > 0)
        { // Add profile entries
            for (int i = 0; i < profileEntries.size(); i++)
            {
                String path = profileEntries.get(i).toString();
                try
                {
                    // Profile libraries are resolved against devicelib and come after base and
                    // bin.
                    liblist.add(new File(dir, path).getCanonicalFile());
                }
                catch (java.io.IOException ioex)
                {
                    ioex.printStackTrace();
                }
            }
        }

        // Final order: class-file directories (main first), class path manager paths, project
        // base, base/bin, profile libraries.
        archiveFilePool.setLibraries(liblist);
        
        try
        {
            // Adds class files to archive pool
            List list = new ArrayList(files);
            // The pool gets a separate list rather than the component's own.
            archiveFilePool.setFiles(list);
			// Without a main class no archive is created, but the pool's warnings are still read
			// afterwards.
			if (main != null)
			{
				// Create list
				archiveFilePool.createArchive(main.getFile());
			}
        }
        catch (Exception ex)
        {
            // Any exception ends the run: its message becomes the warnings and the archive
            // component is not updated.
            ex.printStackTrace();
            warnings = ex.getMessage();
            return;
        }

		warnings = archiveFilePool.getWarnings();
        
        if (archiveComponent != null)
            archiveComponent.update(archiveFilePool);   // Pass the archive pool to the archive component
    }

    /**
     * Gets the warnings of the last completion.
     * @return The warnings or null.
     */
    public String getWarnings()
    {
        return warnings;
    }
}
