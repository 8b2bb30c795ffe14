package velsato.tools.PictureEdit;

import java.util.List;
import java.util.Vector;

/**
 * A named node holding a list of child entries.
 */
public final class JavaEntity {

/**
 * The label of this entity.
 */
public String name;

/**
 * List of all child nodes.
 */
private List children;

public final void addChild(final InstanceInfo child) {
	if (children == null) {
		// The list is created on the first child, so it is null until then.
		children = new Vector();
	}
	children.add(child);
}

public final String toString(){
	String s = "JavaEntity (" + name + ")";
	
	if(children != null){
		// The cast holds because addChild only ever creates a Vector.
		Vector v = (Vector) children;
		for (int i = 0; i < v.size(); i++) {
			// Each child goes on its own tab-indented line, e.g. "JavaEntity (a)\n\tchild".
			s = s + "\n\t" + v.get(i);
		}
	}
	
	return s;
}

}
