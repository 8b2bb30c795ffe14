/*
 * Keys a project layer by project identity and layer index, carrying a build revision. Keys of one
 * project can be ordered and merged by layer. A null layer is replaced by the project's top layer.
 */
package velsato.ide;

import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;

public final class ProjectLayerKey implements Comparable {
	public BuildLevel revision;
	public Project project;
	public AbstractProjectLayer layer;

	public ProjectLayerKey (Project project,
	                        AbstractProjectLayer layer,
	                        BuildLevel revision) {
		this.project = project;
		this.revision = revision;
		if (layer==null)
			layer = project.getTopLayer();
		this.layer = layer;
	}

	public final boolean equals (Object o) {
		ProjectLayerKey key;

		if (o == this) return true;
		if (!(o instanceof ProjectLayerKey)) return false;
		if ((key = (ProjectLayerKey) o).project!=project) return false;
		// Revision plays no part in equality.
		if (key.layer.getIndex ()-layer.getIndex ()!=0) return false;
		return true;
	}

	public final void mergeFrom (ProjectLayerKey key2) {
		if (layer!=null && key2.layer!=null)
			layer = key2.layer.getIndex ()>layer.getIndex ()
			      ? key2.layer
			      : layer;
		// Keeps the greater of the two revisions.
		revision = key2.revision.compareTo (revision)>0
		         ? key2.revision
		         : revision;
	}

	public final String toString () {
		return "" + project.getName () + (layer!=null
		                               ? " " + layer.getDomain ()
		                               : " no layer") + " " + revision;
	}

	public final int compareByLayer (ProjectLayerKey key2) {
		// Keys of different projects compare as equal. Otherwise the result is key2's index minus
		// this one, so higher layers sort first.
		if (key2.project!=project) return 0;
		return key2.layer.getIndex ()-layer.getIndex ();
	}

	public final int compareTo (Object o) {
		return compareByLayer ((ProjectLayerKey) o);
	}
}
