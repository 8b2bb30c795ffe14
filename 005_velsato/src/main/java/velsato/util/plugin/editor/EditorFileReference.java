package velsato.util.plugin.editor;

import java.io.File;

import velsato.tools.MelodyEdit.AppHome;
import velsato.util.properties.IProperties;

/**
 * Defines an editor reference in the Registry.<br/>
 * It is realized by a path in the registry, which holds the domain
 * and the file of the editor. A reference may take its domain and file
 * from a parent reference when the registry does not define them.
 */
public class EditorFileReference implements IEditorReference {
	
    /* Defines the Domain Value for this Editor Configuration */
    /* Writes to the Registry by setDomain */
    public String m_domain;

    /* Defines the File to open */
    /* writes to the Registry by setFile */
    public File m_file;

	public IProperties m_root;
	private EditorFileReference m_parent;
	
	private boolean overrides = false;
	private boolean m_visible = true;

	/**
	 * Creates an empty <code>EditorFileReference</code>.
	 */	
	public EditorFileReference() {
	}
	
	/**
	 * Creates an <code>EditorFileReference</code> from a registry entry.
	 * @param root the registry entry containing the configuration informations
	 * about the editor.
	 * @param parent the EditorFileReference supplying default values, if one exists
	 */	
	public EditorFileReference(AppHome root,EditorFileReference parent) {
		m_root = root;
		m_parent = parent;
		
		// The registry value comes first; otherwise the parent's domain, otherwise null.
		m_domain = root.get("domain",parent != null ? parent.getDomain() : null);
		
		String file;
		// The file follows the same order; with neither source, m_file stays null.
		if ((file = root.get("file",null)) == null && parent != null) {
			m_file = parent.getFile();
		} else if (file != null) {
			m_file = new File(file);
		}
	}
	
	public boolean overridesDefaultEditor() {
		// This counts as an override when there is a parent default or when this reference created
		// its own registry root.
		if (m_parent == null && !overrides)
			return false;
		else
			return true;
	}
	
	public String getDomain() {
		return m_domain;
	}
	
	public void setDomain(String domain) {
		m_domain = domain;
		
		// The new root is named after the domain, so on a reference without a root setDomain must
		// come before setFile.
		if (m_root == null) {
			createRegistryRoot();
			overrides = true;
		}
		
		try {
			m_root.put("domain",domain);
		} catch (IllegalStateException e) {
			createRegistryRoot();
			overrides = true;
			m_root.put("domain", domain);
		}
	
	}
	
	public void delete() {
		m_root.remove();
	}
	
	public File getFile() {
		return m_file;
	}
	
	public void setFile(File file) {
		m_file = file;
		
		if (m_root == null) {
			createRegistryRoot();
			overrides = true;
		}
		
		try {
			m_root.put("file",file.getAbsolutePath());
		} catch (IllegalStateException e) {
			createRegistryRoot();
			overrides = true;
			m_root.put("file",file.getAbsolutePath());
		}
	}

	private void createRegistryRoot() {
		// For example, "a.b/c" gives the node "a_b_c".
		String domain = getDomain().replace('.','_').replace('/', '_').replace('\\', '_');
		
		m_root = new AppHome("velsato.util.plugin.editors." + domain);
	}

	public boolean isVisible() { 
	    return m_visible;
	}

	/**
	 * Takes another Editor File reference and 
	 * compare if the domains are equal.
	 * @return <b>true</b> if the domains are equal,
	 * and <b>false</b> otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// Equality depends on the domain alone.
		if (obj instanceof EditorFileReference)
			return getDomain() != null && getDomain().equals(((EditorFileReference)obj).getDomain());
		
		return false;
	}
	
	
}
