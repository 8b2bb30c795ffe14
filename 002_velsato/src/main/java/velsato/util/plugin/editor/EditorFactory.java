package velsato.util.plugin.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import velsato.editor.ConfigurationException;
import velsato.editor.PreferencesProperties;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;

/**
 * This class provides access to all editors which are embedded in this
 * application.
 */
public class EditorFactory {

    /**
     * A list containing all default editors which can be overridden by the user
     */
    private static List                 DEFAULT_EDITORS      = null;

    /**
     * The list with all currently available editor.
     */
    private static List                 editorRefList        = null;

    /**
     * This map caches the main classes of all executable jar files, so that a
     * class loader is needed only once for each of them.
     */
    private static Map                  m_applicationClasses = new Hashtable();

    /**
     * Sets a list of default editors.
     * 
     * @param editors
     *            a list containing references to default editors
     * @see IEditorReference
     */
    public static void setDefaultEditors(List editors) {
        // Stored as given. listEditorReferences only reads a copy, and the value is used the next
        // time the cached list is rebuilt.
        DEFAULT_EDITORS = editors;
    }

    /**
     * Lists all editors which can be used read from the preferences store.
     * 
     * @return a list of (registry) references to the previously stored editors
     * @see IEditorReference
     */
    public static List listEditorReferences() {
        // The list is built lazily and cached. Every method that changes editor references sets it
        // to null so the next call reads the preferences again.
        if (editorRefList == null) {
            PreferencesProperties root = new PreferencesProperties("velsato.util.plugin.editors");
            editorRefList = new ArrayList();
            String[] domains = root.getChildrenNames();
            ArrayList defaults = null;
            if (DEFAULT_EDITORS != null) {
                // This is a copy because findDefaultEditorDefinition removes each default it pairs
                // with a stored node. The original list stays intact for later rebuilds.
                defaults = new ArrayList(DEFAULT_EDITORS);
            }
            for (int i = 0; i < domains.length; i++) {
                String domain = domains[i];
                PreferencesProperties prefProps = root.getNode(domain, "./\\");
                EditorFileReference ref = new EditorFileReference(prefProps,
                        findDefaultEditorDefinition(defaults, domain));
                // A stored node is dropped when neither it nor its matching default provides a
                // domain.
                if (ref.getDomain() != null) {
                    editorRefList.add(ref);
                }
            }
            if (defaults != null) {
                // Defaults not overridden by a stored node are added after the stored ones. Domain
                // lookups take the first match, so stored references win.
                editorRefList.addAll(defaults);
            }
        }
        return editorRefList;
    }

    /**
     * Gets a reference to a newly created editor which is associated to the
     * given domain.
     * 
     * @param domain
     *            the domain of the editor reference targeted
     * @return a reference to the editor with the given domain or
     *         <code>null</code> if there is no such editor created
     * @see #createEditor(File)
     */
    public static IEditorReference getEditorReference(String domain) {
        // Without this check, references that have no domain could never match anyway. A null
        // domain simply yields no reference.
        if (domain == null) {
            return null;
        }
        Iterator it = listEditorReferences().iterator();
        while (it.hasNext()) {
            IEditorReference ref = (IEditorReference) it.next();
            if (domain.equals(ref.getDomain())) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Updates (creates or sets) an editor reference which will point to a newly
     * created editor (with the given file) afterwards.
     * 
     * @param ref
     *            the editor reference to update
     * @param file
     *            the file of the new editor
     * @return the newly created editor or <code>null</code> if no editor could
     *         be created for the given file
     * @see #createEditor(File)
     */
    public static IEditor updateEditorReference(EditorFileReference ref, File file) {
        // A ViewException during creation is swallowed and reported as null. In that case the
        // reference is left unchanged.
        IEditor editor = null;
        try {
            editor = createEditorInternal(file);
        } catch (ViewException e) {
        }
        if (editor == null) {
            return null;
        }
        // The file is written to the reference's preferences before the editor is bound to it.
        ref.setFile(file);
        editor.setEditorReference(ref);
        editorRefList = null;
        return editor;
    }

    /**
     * Creates an IEditor for the given file.
     * 
     * @param file
     *            the file which is used to locate an editor to use
     * @return an editor for the given input file or <code>null</code> if there
     *         is no editor which can edit this file/stream
     * @see IEditor
     */
    public static IEditor createEditor(File file) {
        IEditor editor = null;
        try {
            editor = createEditorInternal(file);
        } catch (ViewException e) {
        }
        if (editor != null) {
            // check if editor definition already exists
            String domain = editor.getName();
            // The editor name becomes a single preferences node name, for example "my.tool/v2"
            // becomes "my_tool_v2".
            domain = domain.replace('.', '_').replace('/', '_').replace('\\', '_');
            IEditorReference ref = getEditorReference(domain);
            // When no reference has this domain, or it is not file based, a new preferences node
            // is created for it.
            if (ref == null || !(ref instanceof EditorFileReference)) {
                ref = new EditorFileReference(new PreferencesProperties("velsato.util.plugin.editors." + domain),
                        null);
                ((EditorFileReference) ref).setDomain(domain);
            } else if ((ref instanceof EditorFileReference)) {
                // The existing reference is reused and repointed only when its file no longer
                // exists. Otherwise an unused node name is chosen by appending a counter, for
                // example "tool", then "tool_0", then "tool_1".
                File refFile = ((EditorFileReference) ref).getFile();
                if (refFile.exists()) {
                    PreferencesProperties prefs = new PreferencesProperties("velsato.util.plugin.editors");
                    List children = Arrays.asList(prefs.getChildrenNames());
                    int i = 0;
                    String suggestion = domain;
                    // This checks the node names actually stored in preferences, not the cached
                    // reference list.
                    while (children.contains(suggestion)) {
                        suggestion = domain + "_" + i;
                        i++;
                    }
                    domain = suggestion;
                    ref = new EditorFileReference(new PreferencesProperties("velsato.util.plugin.editors." + domain),
                            null);
                    ((EditorFileReference) ref).setDomain(domain);
                }
            }
            ((EditorFileReference) ref).setFile(file);
            editor.setEditorReference(ref);
            // The cache is cleared so the new or changed reference shows up in the next listing.
            editorRefList = null;
        }
        return editor;
    }

    /**
     * Gets the editor for the given reference.
     * 
     * @param ref
     *            the reference to the editor to instantiate
     * @return an editor with the given reference
     * @throws EditorNotFoundException
     *             if no editor could be created from the file of the given
     *             reference
     * @throws ViewException
     *             if the editor could not be created for any reason
     * @see EditorFactory
     */
    public static IEditor getEditor(IEditorReference ref) throws EditorNotFoundException, ViewException {
        // For file references, null from createEditorInternal (missing file, or a jar without
        // Main-Class) becomes EditorNotFoundException. A ViewException during creation propagates.
        if (ref instanceof EditorFileReference) {
            IEditor editor;
            File file = ((EditorFileReference) ref).getFile();
            if ((editor = createEditorInternal(file)) != null) {
                editor.setEditorReference(ref);
            } else {
                throw new EditorNotFoundException(ref);
            }
            return editor;
        } else if (ref instanceof EditorClassReference) {
            // Class references are built with the no-argument constructor. Instantiation failures
            // fall through to the ViewException below.
            Class editorClass = ((EditorClassReference) ref).getIEditorClass();
            if (editorClass != null) {
                try {
                    IEditor editor = (IEditor) editorClass.newInstance();
                    editor.setEditorReference(ref);
                    return editor;
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
        // Reached for any other reference type, a null class, or a failed instantiation.
        throw new ViewException();
    }

    /**
     * Removes an editor from the system internal list and also removes its
     * reference from the registry.
     * 
     * @param editor
     *            the editor which should no longer exist
     * @return <code>true</code> if the editor was removed successfully and
     *         <code>false</code> if there has been a problem
     */
    public static boolean removeEditor(IEditor editor) {
        boolean success = false;
        if (editor != null) {
            IEditorReference ref = editor.getEditorReference();
            // Only file-based references can be removed. The order is: delete the preferences
            // node, invalidate every format that pointed to it, then clear the cache. Null editors
            // and class references return false.
            if (ref instanceof EditorFileReference) {
                ((EditorFileReference) ref).delete();
                Iterator it = FileFormatRegistry.getFormatsFor(ref).iterator();
                while (it.hasNext()) {
                    FormatInfo next;
                    // The instanceof test also skips null entries.
                    if ((next = (FormatInfo) it.next()) instanceof FormatInfo) {
                        FileFormatRegistry.invalidate(next);
                    }
                }
                editorRefList = null;
                success = true;
            }
        }
        return success;
    }

    /**
     * Invalidates the currently loaded lists of editors so that the next call
     * to {@link #listEditorReferences()} will fetch the current list from the
     * registry.
     */
    public static void reset() {
        editorRefList = null;
    }

    /* ***************** Implementation of external accessible methods ********* */

    /**
     * Gets the editor for the given project file.
     * 
     * @param file
     *            the name of the file to check and to instantiate an editor for
     * @return the editor for the given file or an editor for the given format;
     *         this method will also return an OSeditor in case the format of
     *         the given file is unknown
     * @throws EditorNotFoundException
     *             thrown if no editor could be created from the file of the
     *             matching editor reference
     * @see EditorFactory
     * @throws ViewException
     * @throws ConfigurationException
     */
    public static IEditor getEditor(File file) throws ViewException, EditorNotFoundException, ConfigurationException {
        FormatInfo format = null;
        try {
            // An unknown format raises ConfigurationException, which is handled below by falling
            // back to the OS program associated with the suffix.
            format = FileFormatRegistry.getByFile(file);
            String domain = format.getHref();
            IEditorReference ref = null;
            if (domain != null) {
                Iterator it = listEditorReferences().iterator();
                while (it.hasNext()) {
                    IEditorReference candidate = ((IEditorReference) it.next());
                    if (domain.equals(candidate.getDomain())) {
                        ref = candidate;
                        break;
                    }
                }
            }
            if (ref != null) {
                try {
                    return getEditor(ref);
                } catch (ViewException e) {
                    // The ViewException is replaced by one that carries the format.
                    // EditorNotFoundException passes through unchanged.
                    throw new ViewException(format);
                }
            }
            // The format is known, but no editor reference has its href as domain.
            throw new ViewException(format);
        } catch (ConfigurationException e) {
            String name = file.getName();
            // This is the text after the last dot, for example "report.pdf" gives "pdf". A name
            // without a dot gives the whole name, because lastIndexOf returns -1.
            String suffix = name.substring(name.lastIndexOf(".") + 1);
            // This is outside the try block, so if no OS program handles the suffix, its
            // ConfigurationException reaches the caller.
            return new OSFileEditor(suffix);
        }
    }

    /**
     * Gets the editor for the given project file.
     * 
     * @param content
     *            the editable content to check and to instantiate an editor for
     * @return the editor for the given content or an editor for the given
     *         domain
     * @throws EditorNotFoundException
     *             thrown if no editor could be created from the file of the
     *             matching editor reference
     * @see EditorFactory
     * @throws ViewException
     *             if the editor could not be created
     * @throws ConfigurationException
     */
    public static IEditor getEditor(IEditableContent content) throws ViewException, EditorNotFoundException,
    ConfigurationException {
        // File content is resolved by file format. Other content is resolved by its domain.
        if (content instanceof FileContent) {
            return getEditor(((FileContent) content).getFile());
        }
        String dom = content.getDomain();
        if (dom != null) {
            IEditorReference ref = getEditorReference(dom);
            if (ref != null) {
                return getEditor(ref);
            }
        }
        throw new ViewException(content);
    }

    /* ***************** Implementation of internal methods ************** */

    private static IEditor createEditorInternal(File file) throws ViewException {
        IEditor editor = null;
        // A file that does not exist yields null rather than an exception.
        if (file.exists()) {
            String fileName = file.getName();
            // Any name ending in "jar", in any case, is treated as a jar. Everything else is
            // treated as a native executable, whose constructor may throw ViewException.
            if (fileName.toLowerCase().endsWith("jar")) {
                // The context class loader is saved here and restored on every exit after it may
                // have been changed.
                ClassLoader old = Thread.currentThread().getContextClassLoader();
                try {
                    JarFile jar = new JarFile(file);
                    Manifest manifest;
                    try {
                        manifest = jar.getManifest();
                    } finally {
                        jar.close();
                    }
                    String className = null;
                    // A jar without Main-Class yields null, not a JarFileEditor.
                    if ((className = manifest.getMainAttributes().getValue("Main-Class")) == null) {
                        return editor;
                    }
                    Class applicationClass = null;
                    // The cache is keyed by jar file and class name, so two jars with the same
                    // Main-Class each load their own class.
                    String cacheKey = file.getCanonicalPath() + "!" + className;
                    applicationClass = (Class) m_applicationClasses.get(cacheKey);
                    if (applicationClass == null) {
                        // Each jar gets its own PluginClassLoader, and the class is initialized on
                        // loading.
                        applicationClass = Class.forName(className, true, new PluginClassLoader(new File[] { file
                                .getCanonicalFile() }));
                        m_applicationClasses.put(cacheKey, applicationClass);
                    }
                    final boolean isEditor = IEditor.class.isAssignableFrom(applicationClass);
                    if (isEditor) {
                        // The plugin's loader is the context loader while its constructor runs, so
                        // code in the plugin that uses the context loader finds its own classes.
                        Thread.currentThread().setContextClassLoader(applicationClass.getClassLoader());
                        editor = (IEditor) applicationClass.newInstance();
                        try {
                            // check if Editor is compatible
                            editor.getParentFrameType();
                        } catch (Throwable e) {
                            Thread.currentThread().setContextClassLoader(old);
                            return new JarFileEditor(file.getAbsolutePath());
                        }
                        Thread.currentThread().setContextClassLoader(old);
                        return editor;
                    }
                    // When Main-Class is not an IEditor, the jar is started as an external Java
                    // program.
                    editor = new JarFileEditor(file.getAbsolutePath());
                } catch (Throwable e) {
                    // Any failure, including I/O, class loading or instantiation, becomes a
                    // ViewException after the context loader is restored.
                    Thread.currentThread().setContextClassLoader(old);
                    throw new ViewException();
                }
            } else {
                editor = new ExeFileEditor(file.getAbsolutePath());
            }
        }
        return editor;
    }

    /**
     * A matching entry is removed from the given list, so each default pairs with at most one
     * stored node and is not appended again. Only file references are matched.
     */
    private static final EditorFileReference findDefaultEditorDefinition(List defaultEditors, String id) {
        if (defaultEditors == null) {
            return null;
        }
        Iterator it = defaultEditors.iterator();
        while (it.hasNext()) {
            IEditorReference tmp;
            if ((tmp = (IEditorReference) it.next()) instanceof EditorFileReference
                    && tmp.getDomain().equals(id)) {
                it.remove();
                return (EditorFileReference) tmp;
            }
        }
        return null;
    }

}
