/*
 * Lazy reference to a Node given either directly or by path; resolve caches the first node it
 * finds, so later calls return it without searching.
 */
package velsato.tools.FontEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public final class ObjectRef {
  private Node target;
  public String path;

  public ObjectRef(Node target, String path) {
    this.target = target;
    this.path = path;
  }

  public final Node resolve(Hashtable libraries) {
    if(this.target != null) {
      return this.target;
    } else if(this.path != null) {
      BaseType type;
      if((type = TypeRegistry.createType(this.path)) != null) {
        this.target = type;
        return type;
      } else {
        if(libraries != null) {
          int separator;
          // A forward slash is preferred; the platform separator is used only when the path has no
          // slash.
          if((separator = this.path.lastIndexOf("/")) == -1) {
            separator = this.path.lastIndexOf(File.separator);
          }

          // For "fonts/base/Glyph" the split gives library path "fonts/base" and entry "Glyph"; no
          // separator, or one at index 0 or at the end as in "/Glyph" or "fonts/", gives null.
          if(separator <= 0 || this.path.length() <= separator + 1) {
            return null;
          }

          String libraryPath = this.path.substring(0, separator);
          String entryName = this.path.substring(separator + 1);
          int size = libraries.size();

          // libraries are keyed by their index
          for(int i = 0; i < size; ++i) {
            LibraryManager library;
            if((library = (LibraryManager)libraries.get(i)).getPath().equals(libraryPath)) {
              ArrayList entries;
              // Only Node entries are kept, so the name check below can cast each entry.
              int entryCount = (entries = library.getFilteredEntries(new Filter() {
                public final boolean accepts(ValueAccessor value) {
                  return value instanceof Node;
                }
              }, true)).size();

              for(int j = 0; j < entryCount; ++j) {
                Node node;
                // The first matching name wins and is cached as the target.
                if((node = (Node)entries.get(j)).getName().equals(entryName)) {
                  return this.target = node;
                }
              }
            }
          }
        }

        return null;
      }
    } else {
      return null;
    }
  }
}
