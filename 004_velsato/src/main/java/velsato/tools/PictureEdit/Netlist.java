package velsato.tools.PictureEdit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.util.project.IEditableContent;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * The netlist stores all component entries and groups of them
 * (<code>NamedGroup</code>).
 */
public final class Netlist extends EditableItem implements ValueHolder {

/**
 * Contains all instances that occur in the current model.
 */
public List entries;

/**
 * Contains all instances that occur in the current model and whose path points to platform components.
 */
private List platformEntries = new ArrayList();

/**
 * Contains all groups that occur in the current model.
 */
public List groups;

public Netlist() {
	super("netlist", null);
}

public Netlist(final String projectname, final IEditableContent owner) throws XMLException, IOException {
	super("netlist", owner);
	// Fills this instance while it is being constructed; XML and I/O errors propagate out of the
	// constructor.
	unmarshal(projectname, this, owner.getInputStream());
}

public final boolean hasEntries() {
	// True once the list exists; the list is created by the first addEntry and never removed here.
	if (entries != null) {
		return true;
	} else {
		return false;
	}
}
/**
 * Adds a new entry to the netlist.
 * 
 * @param entry
 *            The new entry to add. Must not be <code>null</code>.
 */
public final void addEntry(final ComponentInfo entry) {
	if (entries == null)
		entries = new ArrayList();
	entries.add(entry);
	// entry.path must not be null. Paths containing "_platform.jar" are also recorded in
	// platformEntries.
	if (entry.path.contains("_platform.jar")) {
		this.platformEntries.add(entry);
	}
}

public final boolean hasGroups() {
	if (groups != null) {
		return true;
	} else {
		return false;
	}
}

public final void addGroup(final NamedGroup group) {
	if(groups == null){
		groups = new ArrayList();
	}
	groups.add(group);
}


public final ComponentInfo findEntry(final FloatPoint location) {
	if (hasEntries()) {
		for (int i = 0; i < entries.size(); i++) {
			ComponentInfo current = (ComponentInfo) entries.get(i);
			// Only initialized entries are compared, and the first approximate match wins.
			if (current.initialized) {
				if (location.approxEquals(current.location)) {
					return current;
				}
			}
		}
	}

	return null;
}

/**
 * Looks for the netlist with the given path in the given libraries.
 * 
 * @param path
 *            the complete path of the required netlist.
 * @param libraries
 *            a <code>Hashtable</code> of <code>LibraryManager</code>s where
 *            the file could reside, keyed by their path.
 * @param recursive
 *            passed on to the library filter.
 * @return <code>null</code> if there is no such netlist in the libraries,
 *         or the <code>Netlist</code> instance that is stored in the library.
 * @throws IOException
 *             if the lookup fails.
 */
public static Netlist find(final String path, final Hashtable libraries, final boolean recursive) throws IOException {
	try {
		// A slash is preferred; the platform separator is used only when the path has no slash.
		int index = path.lastIndexOf("/");
		if (index == -1)
			index = path.lastIndexOf(File.separator);

		if (index > 0 && path.length() > index + 1) {
			String path2 = path.substring(0, index);
			String originalPath = path.substring(index + 1);
			
			for (int i = 0; i <libraries.size(); i++) {
				// The table is keyed by library path, so the directory part selects the library,
				// e.g. "lib/main" selects "lib".
				LibraryManager current1 = (LibraryManager) libraries.get(path2);
				if(current1 != null) {
				ArrayList contents = current1.filter(new Filter() {
						
						public boolean accept(ValueHolder model) {
							return (model instanceof Netlist);
						}
					}, recursive );
				
				for (int j = 0; j < contents.size(); j++) {
					Netlist current = (Netlist) contents.get(j);
					// Compares the netlist name with the last path segment.
					if (current.name.equals(originalPath)) {
						return current;
					}
				}
			}
			}
		}
		
		return null;
	} catch (Exception e) {
		e.printStackTrace();
		// Every failure, including a null path or table, is rethrown as an IOException carrying
		// the original message.
		throw new IOException(e.getMessage());
	}
}

/**
 * Load a netlist from the given input stream and place its contents into the
 * given <code>Netlist</code>.
 * 
 * @param projectname
 *            the name of the owning project.
 * @param netlist
 *            the netlist instance to fill.
 * @param inputStream
 *            the input stream to read the file from.
 * @return the filled netlist.
 * @throws XMLException
 *             if the file is broken.
 * @throws IOException
 *             if an I/O error occurs.
 */
private static Netlist unmarshal(final String projectname, final Netlist netlist, final InputStream inputStream)
		throws XMLException, IOException {

	// The whole stream is read into a string and re-encoded with the platform default charset.
	String netlisttext = CompatibilityTools.unmarshalString(inputStream);
	ByteArrayInputStream netlistinput = new ByteArrayInputStream(netlisttext.getBytes());

	NetlistUnmarshaller unmarshaller = new NetlistUnmarshaller();
	// "jibx" selects the unmarshalling context implementation.
	IUnmarshallingContext ctx = UnmarshallingContextFactory.create("jibx",netlistinput);
	Netlist netlist2 = unmarshaller.unmarshalNetlist(netlist, ctx);

	String path = projectname + File.separator + netlist2.name;

	return netlist2;
}



}
