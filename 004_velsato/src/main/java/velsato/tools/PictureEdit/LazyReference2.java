/*
 * Resolves a path to a Setting on the first request and caches the result. It first tries the path
 * as a primitive type name. It then looks for a library whose display path equals the text before
 * the last separator, and in it a Setting whose label equals the text after.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public final class LazyReference2 {
  private Setting cached;
  public String path;

public LazyReference2(Setting value, String path) {
	this.cached = value;
	this.path = path;
}

/**
 * Once something is cached, later calls return it without using path or libraries. A failed lookup
 * caches nothing, so the search runs again next time.
 */
public final Setting resolve(Hashtable libraries) {
	if (this.cached != null)
		return this.cached;
	else if (this.path != null) {
		AbstractParameter current = TypeRegistry2.createType(path);
		if (current != null) {
			// belongs to the primitive types
			this.cached = current;
			return current;
		} else if (libraries != null) {
			// find the Setting with the given label in the given collection:
			int index = path.lastIndexOf("/");
			if (index == -1)
				index = path.lastIndexOf(File.separator);
			
			// Needs a separator that is neither first nor last: for lib/sub/item the index is 7,
			// giving library path lib/sub and label item.
			if (index > 0 && path.length() > index + 1) {
				String path = this.path.substring(0, index);
				String name = this.path.substring(index + 1);
				int libs = libraries.size();
				for (int i = 0; i < libs; i++) {
					// The libraries table is read with the integer keys 0 through size minus one.
					LibraryManager current1 = (LibraryManager) libraries.get(i);
					if (current1.getDisplayPath().equals(path)) {
						ArrayList contents = current1.filter(new Filter() {
									
									public boolean accept(ValueHolder model) {
										return (model instanceof Setting);
									}
								}, true );
						int size = contents.size();
						
						for(int j = 0; j < size; j++){
							Setting tmpSetting = (Setting) contents.get(j);
							if(tmpSetting.getLabel().equals(name)){
								this.cached = tmpSetting;
								return this.cached;
							}
						}
					}
				}
			}
		}
	}

	return null;
}

}
