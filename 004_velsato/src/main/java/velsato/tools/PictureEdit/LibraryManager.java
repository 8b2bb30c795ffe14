/*
 * Loads a library from a path into the library field, choosing a jar/zip or directory
 * implementation by extension and reusing earlier loads from a cache shared by every instance. The
 * accessors and filter all read that current library, so load must succeed before any of them is
 * called.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Loads libraries and keeps them cached by path.
 */
public final class LibraryManager {

/** Currently loaded library. */
public ContentSource library;

/**
 * This field is static, so two managers loading the same normalized path share one library object.
 */
private static Hashtable loadedLibraries = new Hashtable();

public LibraryManager() {
}

/**
 * Loads a library from a specified location.
 * <p/>
 * A library that was loaded before from the same path is taken from the cache.
 *
 * @param path Location of the library.
 * @throws PictureException If the location does not exist.
 */
public final void load(final String path) throws PictureException {
    String str = path.replace("\\", "/");
    if (str.endsWith("/")) {
        str = str.substring(0, str.length() - 1);
    }
    final File file = new File(str);
    // Existence is checked before the cache, so a cached library whose file has since disappeared
    // still throws.
    if (!file.exists()) {
        throw new PictureException("Library " + str + " does not exists.");
    }
    this.library = (ContentSource) LibraryManager.loadedLibraries.get(str);
    if (this.library == null) {
        if (str.endsWith(".jar") || str.endsWith(".zip")) {
            this.library = new JarLibrary(this, str);
        }
        else {
            this.library = new DirectoryLibrary(this, str);
        }
        if (this.library != null) {
            LibraryManager.loadedLibraries.put(str, this.library);
            // runUpdate runs only on the first load of a path; cache hits skip it.
            this.library.runUpdate();
        }
    }
}

public final String getName() {
    return this.library.location;
}

public final String getSourcePath() {
    return (this.library.label == null) ? this.library.fileName : this.library.label;
}

public final String getDisplayPath() {
    return this.library.fileName;
}

public final boolean isValid() {
    return this.library.isReadOnly();
}

private ArrayList getElements(final boolean resolve) {
    if (resolve) {
        final ArrayList list = new ArrayList();
        final ArrayList matches = this.library.loadedItems;
        for (int j = 0, c = matches.size(); j < c; j++) {
            final ValueHolder obj = (ValueHolder) matches.get(j);
            final ValueHolder obj2 = this.library.resolveItem(obj);
            list.add(obj2);
        }
        return list;
    }
    else {
        return this.library.loadedItems;
    }
}

public final ArrayList filter(final Filter mf, final boolean resolve) {
    final ArrayList result = new ArrayList();
    // Filtering runs over the unresolved items and resolves only the accepted ones, so rejected
    // items are never resolved.
    final ArrayList list = this.getElements(false);
    for (int j = 0, c = list.size(); j < c; j++) {
        final ValueHolder obj = (ValueHolder) list.get(j);
        if (mf.accept(obj)) {
            if (resolve) {
                final ValueHolder obj2 = this.library.resolveItem(obj);
                result.add(obj2);
            }
            else {
                result.add(obj);
            }
        }
    }
    return result;
}

@Override
public final String toString() {
    return this.getDisplayPath() + " (" + this.getName() + ")";
}

}
