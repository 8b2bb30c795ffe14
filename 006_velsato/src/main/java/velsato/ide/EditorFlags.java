package velsato.ide;

/**
 * Zustands-Flags eines Editors.
 */
public final class EditorFlags {

    /** Project des Editors, dessen Dokument angezeigt werden muss */
    public ProjectKey model;

    /** bei True ist der Editor sichtbar, bei False nicht. */
    public boolean visible;

    /** bei true muss der Editor neu geladen werden. */
    private boolean selected;

    /** bei True ist das Dokument im Editor abgespeichert. */
    private boolean modified;

    /**
     * Has no setter; callers write this public field directly.
     */
    public boolean dirty;

    /**
     * Konstruktor
     */
    public EditorFlags() {
        // A new editor starts visible, selected and not dirty; modified keeps Java's default of
        // false.
        model = new ProjectKey();
        visible = true;
        dirty = false;
        selected = true;
    }

    /** Liefert das Project des Editors. */
    public final ProjectKey getModel() {
        // Returns the held instance itself, so changes made through it affect this editor's flags.
        return model;
    }

    /**
     * Setzt, ob der Editor sichtbar (true) oder unsichtbar (false) ist.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Liefert, ob der Editor sichtbar ist.
     */
    public final boolean getVisible() {
        return visible;
    }

    /**
     * Setzt, ob die Daten neu geladen werden müssen oder nicht.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Liefert, ob der Editor neu geladen werden muss oder nicht.
     */
    public final boolean getSelected() {
        return selected;
    }

    /**
     * Setzt, ob das Dokument im Editor gespeichert ist oder nicht.
     */
    public final void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Liefert, ob das Dokument im Editor gespeichert ist oder nicht.
     */
    public final boolean getModified() {
        return modified;
    }

    /** Liefert das dirty-Flag. */
    public final boolean getDirty() {
        return dirty;
    }
} // end of class
