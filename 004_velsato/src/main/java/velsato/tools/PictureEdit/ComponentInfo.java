/*
 * Holds a component's metadata in public fields. The constructor gives every reference field
 * except parent a non-null starting value, so hasParent reports only whether a parent table was
 * assigned.
 */
package velsato.tools.PictureEdit;

/**
 * Metadata of a component.
 */
public final class ComponentInfo {

/** Path of this component. */
public String path;

/** Name of this component. */
public String name;

public String description;

public ComponentTable parent;

public Orientation properties;

public FloatPoint location;

public boolean initialized;

public boolean modified;

public boolean locked;

public boolean removable;

public boolean editable;

private Library history;

public ComponentInfo() {
    this.path = "";
    this.name = "";
    this.description = "";
    this.properties = new Orientation();
    this.location = new FloatPoint(0.0F, 0.0F);
    this.initialized = false;
    this.modified = false;
    this.locked = false;
    this.removable = false;
    this.editable = false;
    this.history = new Library();
}

/**
 * Stores the path first, then takes the part before the first '/'. A path with no '/' makes
 * indexOf return -1, so substring throws StringIndexOutOfBoundsException after the field has
 * already been set.
 */
public final void setPath(final String path) {
    this.path = path;
    final String base = path.substring(0, path.indexOf('/'));

    final boolean isUserPart = base.contains("components.jar");
    final boolean isSystemPart = base.contains("platform.jar");
}

public final boolean hasParent() {
    if (this.parent != null) {
        return true;
    }
    return false;
}
}
