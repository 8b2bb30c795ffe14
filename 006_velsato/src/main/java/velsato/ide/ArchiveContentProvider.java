/*
 * Supplies the children of a project-navigator tree built over the project's "archive" layer,
 * choosing them by the type of the parent element. The layer itself yields archive names, or one
 * localized placeholder string when there are none. An archive name yields virtual folder items
 * built by mapPaths from that archive's editable contents. A File yields its entries through the
 * inherited listEntries. mapPaths rebuilds the inherited cache, which maps contents to folder
 * items, on every call. It takes one of two routes: in layer mode 1 it asks the layer for package
 * names; in any other mode it loads each file into a ProjectSession and reads entry paths from it.
 */
package velsato.ide;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.navigators.AbstractTreeContentProvider;
import velsato.util.profile.Profile;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * A content provider for the project navigator.
 */
public final class ArchiveContentProvider
extends AbstractTreeContentProvider
{
    /** Reference to a property file. */
    private static final ResourceBundle messages = 
        ResourceBundleFactory.getResourceBundle(
        	"velsato.ide.navigators.domain.archive" );


    /**
     Creates a new instance of ArchiveContentProvider.
     @param projectMgr The project navigator
     */
    public ArchiveContentProvider(AbstractProjectNavigator projectMgr)
    {
        super(projectMgr);
    }


    /**
     * @see org.eclipse.jface.viewers.ITreeContentProvider
     */
    @Override
    public final Object[] getChildren(Object parentElement)
    {
        // The layer is looked up again from the navigator's project on every call, and the cast
        // requires the "archive" key to hold an ArchiveProjectLayer.
        ArchiveProjectLayer layer =
            (ArchiveProjectLayer)
                ((AbstractProjectNavigator) parent)
                    .getProject()
                        .getProjectLayer("archive");

        // The root element is the layer instance itself.
        if (parentElement instanceof ArchiveProjectLayer)
        {
            List list = layer.getArchiveNames();
            if (list == null || list.isEmpty())
            {
                // A null or empty name list still gives one child, the placeholder text, so the
                // tree shows a label instead of an empty node.
                return new Object[] { messages.getString("no.entries") };
            }
            else
            {
                return list.toArray();
            }
        }
        else if (parentElement instanceof String)
        {
            String name = (String) parentElement;
            // The placeholder is a plain String like an archive name and is told apart only by its
            // text. Without this check it would be passed to getEditableContents as if it were an
            // archive.
            if (name.equals(messages.getString("no.entries")))
            {
                return new Object[] {}; 
            }
            IEditableContent contents[] = layer.getEditableContents(name);

            // mapPaths also clears and refills the cache, so expanding one archive replaces the
            // content-to-folder mapping of the archive expanded before it.
            List result = mapPaths(
                contents,
                ((AbstractProjectNavigator) parent).getProjectLayer());
            return result.toArray();
        }
        else if (parentElement instanceof File)
        {
            return listEntries((File) parentElement);
        }
        else
        {
            return new Object[] {};
        }
    }
    

    /**
     * Returns a session instance to access project archives.
     * @return A session instance
     */
    private ProjectSession getSession()
    {
        // Returns null at three points: when there is no usable profile, when no virtual device
        // can be created, or when the device's file system has no partition of a supported type.
        Profile profile = ((AbstractProjectNavigator) parent).
        getProject().getProfile();
        if (profile == null || profile instanceof NullProfile)
        {
            return null;
        }
        
        Device device = DeviceFinder.createVirtualDevice(profile);
        if (device == null)
        {
            return null;
        }
        FileSystem fileSystem = device.getService(
        		FileSystem.class);
        List partitions = fileSystem.getPartitions(
        		ProjectSession.supportedTypes);
        if (partitions != null && !partitions.isEmpty())
        {
        	// Only the first matching partition is used, and the cast assumes it is a
        	// ProjectSession.
        	return (ProjectSession) partitions.get(0);
        }

        return null;
    }


    /**
     * Builds a list of virtual file paths from the given array of class files.
     * @param classFiles The contents to map
     * @param layer The project layer
     * @return The list of virtual file paths.
     */
    @Override
    public final List mapPaths(
    	IEditableContent classFiles[],
        AbstractProjectLayer layer)
    {
        List result = new ArrayList();
        // The cache is emptied before any early return, so a failed lookup leaves no stale
        // mappings behind.
        cache.clear();

        ArchiveProjectLayer archiveLayer = 
            (ArchiveProjectLayer) ((AbstractProjectNavigator)
                this.parent).getProject().getProjectLayer("archive");

        // Any mode other than 1 reads the archives through a device session.
        if (archiveLayer.getMode() != 1)
        {
            ProjectSession session = getSession();
            if (session == null)
            {
                // Without a session the result is an empty list and the cache stays empty.
                return result;
            }

            // load each archive and map its entries
            for (int i = classFiles.length - 1; i >= 0; i--)
            {
                // The array is walked from last to first, so folders appear in the order they are
                // first met backwards. For example, contents [a in x, b in y] give [y, x].
                IEditableContent content = classFiles[i];
                if (content instanceof FileContent)
                {
                    try
                    {
                        FileInputStream fin = new FileInputStream(
                            ((FileContent) content).getFile());
                        byte buf[] = new byte[fin.available()];

                        fin.read(buf);
                        fin.close();

                        // The whole file is read into a buffer sized by available() and handed to
                        // the session, whose children are then scanned.
                        session.load(buf);

                        for (Iterator it = session.getChildren().iterator();
                                it.hasNext(); )
                        {
                            // Only AbstractFileEntry children contribute. Each of their children
                            // is cast to IErrorSource, and its getMethodName value is used as the
                            // entry path.
                            ProjectSource source = (ProjectSource) it.next();
                            if (source instanceof AbstractFileEntry)
                            {
                                AbstractFileEntry fileEntry =
                                    (AbstractFileEntry) source;
                                for (Iterator children =
                                	    fileEntry.getChildren().iterator();
                                         children.hasNext(); )
                                {
                                    IErrorSource error =
                                        (IErrorSource) children.next();
                                    String path = error.getMethodName();

                                    velsato.util.file.File file =
                                        new velsato.util.file.File(path);
                                    String name = null;
                                    if (path.endsWith(".class"))
                                    {
                                        // real .class file, compute package name
                                        int index = path.lastIndexOf("/");
                                        // "com/acme/Foo.class" has its last slash at 8 and maps to
                                        // "com.acme". "Foo.class" gives -1 and "/Foo.class" gives
                                        // 0, and both fall into the default package.
                                        if (index > 0)
                                        {
                                            name = path.substring(0, index)
                                                .replaceAll("/", ".");
                                        }
                                        else
                                        {
                                            // in <default> package
                                            name = "(" + messages.getString(
                                                "default.package") + ")";
                                        }
                                    }
                                    else
                                    {
                                        // file in filesystem
                                        name = messages.getString("file.system");
                                    }

                                    // create a new item in the tree
                                    File item = new File(name);
                                    // File equality compares path names, so each package or
                                    // filesystem folder is added once however many entries it
                                    // holds.
                                    if (!result.contains(item))
                                    {
                                        result.add(item);
                                    }
                                    FileContent fileContent =
                                        new FileContent(file, null);
                                    // The cache key here is a new FileContent wrapping the entry
                                    // path, not the content passed in.
                                    cache.put(fileContent, item);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // swallow the exception
                    }
                }
            }
        }
        else
        {
            for (int i = classFiles.length - 1; i >= 0; i--)
            {
                IEditableContent content = classFiles[i];
                File virtualPath;
                if (content instanceof FileContent)
                {
                    velsato.util.file.File file =
                        ((FileContent) content).getFile();
                    // Class files are grouped by the package the layer reports. Everything else
                    // goes into the single localized filesystem folder.
                    if (archiveLayer.isClass(file))
                    {
                        String path = archiveLayer.getPackage(file);
                        // A null package means the class is in the default package.
                        if (path != null)
                        {
                            virtualPath = new File(path);
                        }
                        else
                        {
                            /* the class is in the default package:
                             * Create a virtual package name! This package name
                             * is used as a folder name in the package explorer!
                             */
                            virtualPath = new File("(" +
                                messages.getString("default.package") + ")");
                        }

                        if (!result.contains(virtualPath))
                        {
                            result.add(virtualPath);
                        }
                    }
                    else
                    {
                        /* the file is not a class file
                         * put it into a default folder
                         */
                        virtualPath = new File(messages.getString("file.system"));
                        if (!result.contains(virtualPath))
                        {
                            result.add(virtualPath);
                        }
                    }

                    // This branch maps the original content object to its folder, so later lookups
                    // by that content find the item.
                    cache.put(content, virtualPath);
                }
                else
                {
                    // Contents other than FileContent become tree children themselves. They get no
                    // cache entry and are not deduplicated.
                    result.add(content);
                }
            }
        }

        return result;
    }
}
