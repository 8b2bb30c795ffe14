/*
 * Holds an editor's domain and file, backed by a preferences node whose "domain" and "file" keys
 * are read on construction and written by each setter. A default reference passed as parent
 * supplies the domain and file when the node lacks them. If no node exists, or a write throws
 * IllegalStateException, the setters create one named after the domain and mark the reference as
 * overriding.
 */
package velsato.util.plugin.editor;

import java.io.File;
import java.util.Objects;

import velsato.editor.PreferencesProperties;
import velsato.util.properties.IProperties;

public class EditorFileReference implements IEditorReference {

    public EditorFileReference() {
    }

    /**
     * prefsProps must be non-null; a stored "file" path wins over the parent's file, and with
     * neither m_file stays null.
     */
    public EditorFileReference(PreferencesProperties prefsProps, EditorFileReference defaultEditor) {
        m_root = prefsProps;
        m_parent = defaultEditor;
        m_domain = prefsProps.get("domain", m_parent != null ? m_parent.getDomain() : null);
        String path;
        if ((path = prefsProps.get("file", null)) == null && m_parent != null) {
            m_file = m_parent.getFile();
        } else if (path != null) {
            m_file = new File(path);
        }
    }

    private EditorFileReference m_parent;

    private boolean             overrides = false;

    /**
     * True when built over a default reference or once a setter has had to create its own node.
     */
    public boolean overridesDefaultEditor() {
        if (m_parent == null && overrides == false) {
            return false;
        }
        return true;
    }

    public String getDomain() {
        return m_domain;
    }

    public void setDomain(String domain) {
        m_domain = domain;
        if (m_root == null) {
            createRegistryRoot();
            overrides = true;
        }
        try {
            m_root.put("domain", m_domain);
        } catch (IllegalStateException e) {
            createRegistryRoot();
            overrides = true;
            m_root.put("domain", m_domain);
        }
    }

    public void delete() {
        m_root.remove();
    }

    /**
     * Needs a non-null domain; for example, domain "a.b/c" yields node
     * "velsato.util.plugin.editors.a_b_c".
     */
    private void createRegistryRoot() {
        String domain = getDomain();
        domain = domain.replace('.', '_').replace('/', '_').replace('\\', '_');
        m_root = new PreferencesProperties("velsato.util.plugin.editors." + domain);
    }

    public boolean isVisible() {
        return m_visible;
    }

    public File getFile() {
        return this.m_file;
    }

    /**
     * With no node yet, a domain must already be set, since the node name is derived from it.
     */
    public void setFile(File file) {
        this.m_file = file;
        if (m_root == null) {
            createRegistryRoot();
            overrides = true;
        }
        try {
            m_root.put("file", file.getAbsolutePath());
        } catch (IllegalStateException e) {
            createRegistryRoot();
            overrides = true;
            m_root.put("file", file.getAbsolutePath());
        }

    }

    public IProperties m_root;
    public String      m_domain;

    private boolean    m_visible = true;
    public File        m_file;

    /**
     * Only the domain counts, so references with different files but the same domain are equal,
     * and two null domains match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof EditorFileReference) {
            return Objects.equals(getDomain(), ((EditorFileReference) obj).getDomain());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getDomain());
    }
}
