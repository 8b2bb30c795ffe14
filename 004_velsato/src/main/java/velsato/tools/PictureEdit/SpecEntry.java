/*
 * Describes one entry of a content source: a path whose meaning depends on kind, plus an optional
 * name and icon. Every setter notifies the owning source through requestUpdate, and streams are
 * opened through the attached storage.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;

public final class SpecEntry
{
    public ContentSource owner;
    
    public String name;
    public String path;
    public String icon;
    
    public DataSource storage;
    /** 0 = local, 1 = file, 2 = remote */
    public int kind = 0;
    
    
    public SpecEntry(ContentSource owner, String path) {
        this.owner = owner;
        this.path = path;
    }
    
    public final String getFullPath() {
        // Local paths are relative to the owner's location: location "/proj" and path "img/a.png"
        // give "/proj/img/a.png"; file and remote paths are returned as stored.
        if (kind == 0)
            return owner.location + "/" + path;
            else
                return path;
    }
    
    public final void setName(String name) throws PictureException {
        this.name = name;
        owner.requestUpdate();
    }
    
    public final void setIcon(String icon) throws PictureException {
        this.icon = icon;
        checkIcon(this.icon);
        owner.requestUpdate();
    }
    
    private void checkIcon(String s) {
        try {
            ImageStream stream = new  ImageStream(s, -1, null);
        } catch(Exception e) {
        }
    }
    
    public final void setKind(int kind) throws PictureException {
        this.kind = kind;
        owner.requestUpdate();
    }
    
    public final InputStream openInputStream() throws IOException {
        return storage.openInputStream();
    }
    
    public final OutputStream openOutputStream() throws IOException {
        // Returns null while the owner is not modified, so callers must check before writing.
        if (owner.modified)
            return storage.openOutputStream();
        else
            return null;
    }
    
    public final boolean equals(Object o) {
        if (o instanceof SpecEntry) {
            SpecEntry spec = (SpecEntry)o;
            return path.equals(spec.path);
        } else
            return false;
    }

    public final int hashCode() {
        // Matches equals, which compares only path; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
