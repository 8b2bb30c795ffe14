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

import velsato.tools.MelodyEdit.AppHome;
import velsato.tools.MelodyEdit.DomainItem;
import velsato.tools.MelodyEdit.FileFormat;
import velsato.tools.MelodyEdit.FileTypeDetector;
import velsato.tools.MelodyEdit.MelodyEditException;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.IEditableContent;

public class EditorFactory {
	
	/**
	 * This is set by setDefaultEditors. listEditorReferences copies it before taking entries out.
	 */
	private static List DEFAULT_EDITORS = null;

	/**
	 * This caches the reference list; null means it is rebuilt on the next listEditorReferences
	 * call. Every method that changes the registry resets it.
	 */
	private static List editorRefList = null;
	/**
	 * This maps a Main-Class name to the class loaded from its jar, so each main class is loaded
	 * once by its own PluginClassLoader.
	 */
	private static Map m_applicationClasses = new Hashtable();

	
	public static void setDefaultEditors(List defEditorList) {
		DEFAULT_EDITORS = defEditorList;
	}
	
	/**
	 * Returns with the registry reference all known editor references.
	 * @see EditorFileReference
	 * @return a list of EditorReferences objects or empty list.
	 *
	 * @undefined May return an empty list.
	 */	
	public static List listEditorReferences() {
		
		// The cached list itself is returned, so all callers share one instance.
		if (editorRefList != null)
			return editorRefList;
		
		AppHome root = new AppHome("velsato.util.plugin.editors");
		editorRefList = new ArrayList();
		
		String [] children = root.getChildrenNames();
		
		List defaultHandler = null;
		
		// findDefaultEditorDefinition removes matched entries, so it works on a copy and leaves
		// DEFAULT_EDITORS intact.
		if (DEFAULT_EDITORS != null)
			defaultHandler = new ArrayList(DEFAULT_EDITORS); 
		
		for (int ix = 0; ix < children.length; ix++) {
			String child = children[ix];
			AppHome editorRoot = root.getChildNode(child,"./\\");
			// A matching default becomes the parent that supplies domain and file when the
			// registry lacks them; it leaves the copy so it is not added twice.
			EditorFileReference ref = new EditorFileReference(editorRoot,
			        findDefaultEditorDefinition(defaultHandler,child)
				);
			
			// An entry with no domain, from neither the registry nor a default, is dropped.
			if (ref.getDomain() != null)
				editorRefList.add(ref);
		}
		
		// Unmatched defaults come after registry entries, so registry entries win the first-match
		// search in getEditorReference.
		if (defaultHandler != null)
			editorRefList.addAll(defaultHandler);
			
		return editorRefList;
	}
	
	/**
	 * Return the <code>EditorFileReference</code> with the domain.
	 * @see EditorFileReference
	 * @param domain the domain to find a editor for.
	 * @return an appropriate EditorFileReference or null.
	 * @undefined May return <b>null</b>.
	 */	
	public static IEditorReference getEditorReference(String domain) {
		
		if (domain == null)
			return null;
		
		List editorList = listEditorReferences();
		
	    for (Iterator iterator = editorList.iterator(); iterator.hasNext(); ) {
	    	IEditorReference editorReference = (IEditorReference)iterator.next();
	    	// The first reference with the domain wins.
	    	if (domain.equals(editorReference.getDomain())) {
	    		return editorReference;
	    	}
	    }
	    
	    return null;
	}

	/**
	 * Takes the <code>EditorFileReference</code> and replace it
	 * with the passed file. Values returned by a previous call
	 * to {@link #listEditorReferences()} may become invaled since 
	 * the original object may be changed. This can't be reused
	 * any longer and has to be looked up again. 
	 * @see EditorFileReference  
	 * @param reference the reference to modify
	 * @param file the new editor file
	 * @return the editor with the new file or null.
	 */	
	public static IEditor updateEditorReference(EditorFileReference reference,File file) {
		IEditor editor = null;
		
		try {
			// The editor is created before the reference is changed, so on failure the reference
			// keeps its old file.
			editor = createEditorInternal(file);
		} catch (ViewException e) {
			return null;
		}
		
		if (editor == null)
			return null;
		
		reference.setFile(file);
		editor.setEditorReference(reference);
		
		editorRefList = null;
			
		return editor;
	}


	/**
	 * Creates an editor for the file and assigns an <code>EditorFileReference</code>
	 * to it, whose domain is derived from the editor name. Values returned by a previous call
	 * to {@link #listEditorReferences()} may become invaled since 
	 * there may be a new IEditorReference which can be used. 
	 * @see IEditorReference  
	 * @param file the file to use
	 * @return the created editor or null.
	 */	
	public static IEditor createEditor(File file) {
		IEditor editor = null;
		
		try {
			// A ViewException leaves editor null, and null is returned.
			editor = createEditorInternal(file);
		} catch (ViewException e) {
		}
		
		if (editor != null) {
	        String editorObjectDomain = editor.getName();
	        // remove all unusual characters from directory name
	        String suggestedActionDomain = 
	        		editorObjectDomain.replace('.','_').replace('/', '_').replace('\\', '_'); 
        
        	EditorFileReference reference;
        	
	        IEditorReference ref = getEditorReference(suggestedActionDomain);
	        
	        // An existing file reference with this domain is reused and pointed at the new file,
	        // unless its file still exists; then a new numbered domain is made.
	        if (ref != null && ref instanceof EditorFileReference) {
	        	reference = (EditorFileReference)ref;
	        	// if last reference is also an Editor file reference
	        	if (ref instanceof EditorFileReference) {
	        		File oldFile = ((EditorFileReference)ref).getFile();
	        		// and its file still exists
	        		if (oldFile.exists()) {
	        			// try to create a new domain
	        			AppHome home = new AppHome("velsato.util.plugin.editors");
	        			List children = Arrays.asList(home.getChildrenNames());
	        			int ix = 0;
	        			String uniqueDomain = suggestedActionDomain;
	        			// Suffixes count from 0: if "tool" is taken, "tool_0" is tried, then
	        			// "tool_1", and so on.
	        			while (children.contains(uniqueDomain)) {
	        				uniqueDomain = suggestedActionDomain + "_" + ix;
	        				ix++;
	        			}
	
	        			// add editor to file
	        	    	reference = new EditorFileReference(new AppHome("velsato.util.plugin.editors." +
	        	    			uniqueDomain),(EditorFileReference)null); 
	        	    	reference.setDomain(uniqueDomain);
	        		}
	        	} 	       
	        } else {
	        	// add an absolutely new action setup with this file.
	        	reference = new EditorFileReference(new AppHome("velsato.util.plugin.editors." +
	        			suggestedActionDomain),(EditorFileReference)null); 
	        	reference.setDomain(suggestedActionDomain);
	        	
	        }
	        
        	// This also writes the file path into the registry.
        	reference.setFile(file);
        	editor.setEditorReference(reference);
	
        	editorRefList = null;
		}
	
		return editor;
	}


	/**
	 * Takes the <code>EditorFileReference</code> and create an editor
	 * using this reference.
	 * @param reference the reference which has to define
	 * a file, an editor class or similar things.
	 * @return an editor using this reference.
	 * @throws EditorNotFoundException
	 * @throws ViewException 
	 * @undefined May throw <b> EditorNotFoundException</b>
	 */	
	public static IEditor getEditor(IEditorReference reference) throws EditorNotFoundException, ViewException {
		IEditor editor = null;
		
		// A null editor, for a missing file or a jar without Main-Class, becomes
		// EditorNotFoundException.
		if (reference instanceof EditorFileReference) {
			File file = ((EditorFileReference)reference).getFile();
			editor = createEditorInternal(file);
			
			if (editor != null) {
				editor.setEditorReference(reference);
				return editor;
			} else
				throw new EditorNotFoundException(reference);
		} else if (reference instanceof EditorClassReference) {
			Class cls = ((EditorClassReference)reference).getIEditorClass();
			
			if (cls != null)
			{
				try	{
					// This needs an accessible no-argument constructor; an instantiation failure
					// falls through to ViewException.
					editor = (IEditor)cls.newInstance();
					editor.setEditorReference(reference);
					return editor;
				} catch (InstantiationException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}
		
	    // Any other reference type, or a failed instantiation, ends here.
	    throw new ViewException();
	}

	/**
	 * Take an EditorReference out of the list, delete its references from
	 * the system. The IEditor must operate on the same reference as it is
	 * deleted.
	 * @see EditorFactory#getEditorReference(String)
	 * @param editor the editor whose reference is to delete
	 * @return <b>true</b> if the reference has been deleted or <b>false</b> if
	 * it is not possible. 
	 */	
	public static boolean removeEditor(IEditor editor) {
		IEditorReference ref;
		
		// Only file references can be removed; the condition also assigns ref.
		if (editor == null || !((ref = editor.getEditorReference()) instanceof EditorFileReference))
			return false;
		
		((EditorFileReference)ref).delete();
		
		// File formats tied to the reference are removed from the detector too.
		List list = FileTypeDetector.getFileFormats(ref);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			FileFormat format;
			if ((format = (FileFormat)it.next()) instanceof FileFormat) {
				FileTypeDetector.removeFileFormat(format);
			}
		}
		
		editorRefList = null;
		
		return true;
	}
	
	/**
	 * Reloads the current editor associations on the next call to 
	 * <code>listEditorReferences()</code>
	 */

	public static void reset() {
	    editorRefList = null;
	}

	
	/**
	 * Takes a <code>File</code> and create a fitting IEditor object without storing a refernce to the EditorFactory.
	 * @param file the file to create an IEditor for.
	 * @return an editor using this reference.
	 * @throws EditorNotFoundException if the editor file of the fitting reference could not be used.
	 * @throws ViewException if there was no fitting editor reference or an error creating the editor.
	 * @throws MelodyEditException 
	 */	
	public static IEditor getEditor(File file) throws ViewException, EditorNotFoundException, MelodyEditException {
		FileFormat fileFormat;
		
		try {
			// A file whose format cannot be detected opens with an OSFileEditor for its suffix;
			// "notes.txt" gives "txt", and "README" gives "README" because -1 + 1 is 0.
			fileFormat = FileTypeDetector.getFileFormat(file);
		} catch (MelodyEditException e1) {
		    String name = file.getName();
		    String suffix = name.substring(name.lastIndexOf(".")+1);
		    return new OSFileEditor(suffix);
		}
		
		String domain = fileFormat.getDomain();
		
		IEditorReference ref = null;

		if (domain != null) {
			List list = listEditorReferences();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				IEditorReference tmpRef = (IEditorReference) iter.next();
				if (domain.equals(tmpRef.getDomain())) {
					ref = tmpRef;
					break;
				}
			}
		}

		// A known format with no editor for its domain gives a ViewException carrying the format.
		if (ref == null)
			throw new ViewException(fileFormat);
		
		// A ViewException is rethrown with the format; EditorNotFoundException passes through
		// unchanged.
		try
		{ return getEditor(ref); }
		catch(ViewException e)
		{ throw new ViewException(fileFormat); }
	}

	/**
	 * Takes an <code>IEditableContent</code> and try to create a fitting IEditor object.
	 * @param content the content to create an IEditor for.
	 * @return an editor using this reference.
	 * @throws EditorNotFoundException if the editor file of the fitting reference could not be used.
	 * @throws ViewException if there was no fitting editor reference or an error creating the editor.
	 * @throws MelodyEditException 
	 */	
	public static IEditor getEditor(IEditableContent content) throws ViewException, EditorNotFoundException, MelodyEditException {
		// A DomainItem is resolved by its file's format, not by its domain.
		if (content instanceof DomainItem)
			return getEditor(((DomainItem)content).getFile());
		
		String domain = content.getDomain();
		
		IEditorReference ref;
		if (domain == null || (ref = getEditorReference(domain)) == null)
			throw new ViewException(content);
		
		return getEditor(ref);
	}
	
	private static IEditor createEditorInternal(File file) throws ViewException {
		IEditor editor;
		
		if (file.exists()) {
			// JAR File handling
			if (file.getName().toLowerCase().endsWith("jar")) {
				// The current context loader is restored on every exit from the jar branch.
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				
			    try {
					JarFile jarFile = new JarFile(file);
					Manifest manifest;
					try {
						manifest = jarFile.getManifest();
					} finally {
						jarFile.close();
					}
					String mainClass = (String)manifest.getMainAttributes().getValue("Main-Class");
					
					// A jar without Main-Class gives null, which callers report as not found.
					if (mainClass == null)
						return null;
					
					// Classes are cached by name, so a later jar with the same Main-Class name
					// gets the class loaded from the first one.
					Class cls = (Class)m_applicationClasses.get(mainClass);
				    if (cls == null) {
				    	PluginClassLoader loader = new PluginClassLoader(new File[] {file.getCanonicalFile()});
				    	cls = Class.forName(mainClass,true,loader);
				   		m_applicationClasses.put(mainClass,cls);
				    }
										    
				    if (IEditor.class.isAssignableFrom(cls))
					{
				    	// The plugin's loader is the context loader while the editor is created
				    	// and probed.
				    	Thread.currentThread().setContextClassLoader(cls.getClassLoader());
				    	
						editor = (IEditor)cls.newInstance();
						
						try
						{
							// This probe call catches editors that fail on use; any Throwable
							// falls back to a JarFileEditor.
							editor.getParentFrameType();
						}
						catch(Throwable e)
						{
					    	Thread.currentThread().setContextClassLoader(classLoader);
							return new JarFileEditor(file.getAbsolutePath());
						}
						
				    	Thread.currentThread().setContextClassLoader(classLoader);
						return editor;
					}
					else
					{
						// A jar whose main class is not an IEditor is handled as a JarFileEditor.
						return new JarFileEditor(file.getAbsolutePath());
					}
				} catch (Throwable e) {
			    	// Any failure, including a jar without a manifest, restores the loader and
			    	// reports ViewException.
			    	Thread.currentThread().setContextClassLoader(classLoader);
					throw new ViewException();
				}
			}
			// non jar file handling
			else 
		    {
					// ExeFileEditor throws ViewException for files it cannot run; that propagates
					// to the caller.
					return new ExeFileEditor(file.getAbsolutePath());
			}
		}
		else {
		    // A missing file gives null rather than an exception.
		    return null;
		}
	}

	private static final EditorFileReference findDefaultEditorDefinition(List defaultList, String domain) {
		
		if (defaultList == null)
			return null;
		
		Iterator it = defaultList.iterator();

		while (it.hasNext()) {
			IEditorReference reference;
			
			// Only file references match. The match is removed so each default serves as a parent
			// at most once.
			if ((reference = (IEditorReference)it.next()) instanceof EditorFileReference) { 
				if (reference.getDomain().equals(domain)) {
					it.remove();
					return (EditorFileReference)reference;
				}
			}
		}
		
		return null;
	}
}
