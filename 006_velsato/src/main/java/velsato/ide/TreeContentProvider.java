/*
 * Supplies the child elements of a tree of devices, their file systems and configurations,
 * partitions, class groups, sessions and file entries, chosen by the runtime type of the parent.
 * Unknown parents and empty or null child lists yield an empty array. Exceptions raised while
 * fetching session or file-entry children appear as a single element holding the exception
 * message.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public final class TreeContentProvider implements IStructuredContentProvider {

	public final Object[] getElements(Object obj) {
		// A device shows at most two children, its FileSystem service followed by its
		// ProjectConfig service, skipping whichever is absent.
		if (obj instanceof Device) {
			Device d = (Device)obj;
			List ret = new ArrayList();
			FileSystem fs = d.getService(FileSystem.class);
			if (fs != null)
				ret.add(fs);
			ProjectConfig cfg = d.getService(ProjectConfig.class);
			if (cfg != null)
				ret.add(cfg);
			return ret.toArray();
		} else if (obj instanceof ClassGroup)
			return ((ClassGroup)obj).members.toArray();
		else if (obj instanceof ProjectSession) {
			try {
				return ((ProjectSession)obj).getChildren().toArray();
			} catch (Exception ex) {
				return new String[] {ex.getMessage()};
			}
		} else if (obj instanceof ProjectConfig) {
			ProjectConfig pc = (ProjectConfig)obj;
			Device d2 = pc.getDevice();
			// A config's children are the property groups of its device's profile, in the map's
			// value order.
			Map groups = d2.getProfile().getPropertyGroups();
			if (groups != null && !groups.isEmpty())
				return groups.values().toArray();
		} else if (obj instanceof FileSystem) {
			FileSystem fs = (FileSystem)obj;
			List partitions = fs.getPartitions();
			if (partitions != null && !partitions.isEmpty())
				return partitions.toArray();
		} else if (obj instanceof AbstractFileEntry) {
			AbstractFileEntry ft = (AbstractFileEntry)obj;
			try {
				List list = ft.getChildren();
				// Children are sorted in place by method name, so each child must be an
				// IErrorSource; otherwise the cast fails and the exception message is shown in
				// their place.
				Collections.sort(
					list,
					new Comparator() {
						private int compareByMethodName(IErrorSource a, IErrorSource b) {
							return a.getMethodName().compareTo(b.getMethodName());
						}
						public int compare(Object a, Object b) {
							return compareByMethodName((IErrorSource)a, (IErrorSource)b);
						}
					});
				return list.toArray();
			} catch (Exception ex) {
				return new String[] {ex.getMessage()};
			}
		}
		return new Object[0];
	}

	/**
	 * Nothing is cached, so there is nothing to release or refresh.
	 */
	public         void dispose() {}

	public         void inputChanged(Viewer v, Object oldInput, Object newInput) {}
}
