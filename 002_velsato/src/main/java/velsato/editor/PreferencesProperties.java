/*
 * Implements IProperties on the user preferences tree of java.util.prefs, with each instance
 * wrapping one node. Keys that start with "velsato" are rewritten to sit under a node named from a
 * Digest of the home path, so separate homes keep separate settings, and that node is reset
 * whenever the stored home differs. When autoSync is on, readers sync the node before reading and
 * most writers flush after writing; storage errors are swallowed. Lists are kept as numbered keys,
 * and static helpers list and prune the per-home nodes.
 */
package velsato.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import velsato.ide.Digest;
import velsato.util.properties.IProperties;

/**
 * <code>IProperties</code> implementation using the Preferences API
 */
public final class PreferencesProperties implements IProperties {

    /**
     * The node that all instance reads and writes go to. The private constructor leaves it unset,
     * so getNode assigns it directly.
     */
    private Preferences preferences;
    /**
     * Nodes returned by getNode keep this default of true, whatever the setting of the instance
     * that created them.
     */
    private boolean autoSync = true;

    private PreferencesProperties() {

    }

    /**
     * @param preferencesStr -
     *            - the components of this string are seperated by '.', '/' or '\'.
     */
    public PreferencesProperties(final String preferencesStr) {
	// The resolved key is split on '.', '/' and '\' into nested nodes. For example,
	// "velsato/editor" becomes the nodes velsato, the home id, then editor.
	String key = resolveKey(preferencesStr);
	preferences = java.util.prefs.Preferences.userRoot();
	StringTokenizer tk = new StringTokenizer(key, "./\\"); //$NON-NLS-1$
	while (tk.hasMoreTokens()) {
	    preferences = preferences.node(tk.nextToken());
	}
    }

    public PreferencesProperties(final String preferencesStr,
				 boolean autoSync) {
	// Key resolution runs first in the delegated constructor and does not depend on autoSync, so
	// setting the flag afterwards is enough.
	this(preferencesStr);
	this.autoSync = autoSync;
    }

    public static void setHome(final String home) {
	try {
	    // The canonical path makes different spellings of one directory yield the same home, and
	    // so the same digest id. If the path can't be resolved, "unknown" is stored instead.
	    System.setProperty("velsato.home",
			       new java.io.File(home).getCanonicalPath());
	} catch (Exception e) {
	    System.setProperty("velsato.home", "unknown");
	}
    }

    public static String getHome() {
	return System.getProperty("velsato.home", "unknown");
    }

    private static String homeId() {
	String home = getHome();
	return new Digest(home).toGroupedHexString();
    }

    /**
     * Keys with the "velsato" prefix get the id that Digest builds from the home path inserted
     * after the prefix. If the home stored under that id differs from the current one, or none is
     * stored yet, the node is cleared and the home and its modification time are recorded.
     */
    private static String resolveKey(String key) {
	if (key.startsWith("velsato")) { //$NON-NLS-1$
	    String home = getHome();
	    String id = homeId();
	    Preferences root = Preferences.userRoot().node("velsato");
	    Preferences pref = root.node(id);

	    // File.lastModified gives 0 when the home does not exist.
	    long lastModified = new File(home).lastModified();

	    String value = pref.get("velsato.home", null);

	    // On first use no home is stored yet, so value is null and this branch runs as well.
	    if (!home.equals(value)) {
		// new home
		try {
		    // clear removes only this node's own keys, not its child nodes.
		    pref.clear();
		} catch (BackingStoreException ignore) {
		}
		pref.put("velsato.home", home);
		pref.putLong("velsato.home.modified", lastModified);
	    }

	    // For example, "velsato.editor" with id X becomes "velsato.X.editor"; the separator that
	    // followed the prefix is kept.
	    key = "velsato." + id + key.substring("velsato".length()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	return key;
    }

    /**
     * Only children whose names pass Digest.matchesFormat are checked. Entries whose home directory is gone
     * are removed, except "unknown". A storage error stops the scan silently.
     */
    public static void removeStaleHomes() {
	try {
	    Preferences velsatoNode = Preferences.userRoot().node("velsato"); //$NON-NLS-1$
	    String[] children = velsatoNode.childrenNames();
	    for (String element : children) {
		String id = element;
		if (Digest.matchesFormat(id)) {
		    Preferences idNode = velsatoNode.node(id);
		    String home = idNode.get("velsato.home", null); //$NON-NLS-1$
		    if (home != null) {
			java.io.File homeDir = new java.io.File(home);
			if (!homeDir.exists() && !home.equals("unknown")) { //$NON-NLS-1$
			    // home does not exist any more -> remove
			    // registry entry
			    System.out.println("remove registry entry: '" + home + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			    idNode.removeNode();
			}
		    }
		}
	    }
	} catch (BackingStoreException ignore) {
	}
    }

    public static String[] listHomes() {
	try {
	    Preferences velsatoNode = Preferences.userRoot().node("velsato"); //$NON-NLS-1$
	    String[] children = velsatoNode.childrenNames();
	    // The array is sized for every child but filled from the front only for matching children
	    // with a stored home, so trailing slots may stay null. Null is returned when none is found
	    // or storage fails.
	    String[] homes = new String[children.length];
	    int i = 0;
	    for (String element : children) {
		String id = element;
		if (Digest.matchesFormat(id)) {
		    Preferences idNode = velsatoNode.node(id);
		    String home = idNode.get("velsato.home", null); //$NON-NLS-1$
		    if (null != home) {
			homes[i++] = home;
		    }
		}
	    }
	    if (i == 0) {
		return null;
	    } else {
		return homes;
	    }
	} catch (BackingStoreException ignore) {
	}
	return null;
    }

    public final void remove() {
	try {
	    // Removes this node together with its whole subtree; failures are ignored.
	    preferences.removeNode();
	} catch (Exception ignore) {
	}
    }

    public final IProperties getProperties(final String key, final String seperator) {
	return getNode(key, seperator);
    }

    public final IProperties getProperties(final String key) {
	// No velsato prefix rewriting happens here; the key is only split on '.', '/' and '\'.
	return getNode(key, "./\\"); //$NON-NLS-1$
    }

    public final PreferencesProperties getNode(final String key, final String seperator) {
	Preferences prefs = preferences;
	// With no separators, the whole key goes to Preferences.node, which still reads '/' as a path
	// separator.
	if (seperator == null) {
	    prefs = prefs.node(key);
	    PreferencesProperties ph = new PreferencesProperties();
	    ph.preferences = prefs;
	    return ph;
	}
	// StringTokenizer skips empty tokens, so "a..b" resolves like "a.b", and a key made only of
	// separators yields a wrapper of this same node.
	StringTokenizer tk = new StringTokenizer(key, seperator);
	while (tk.hasMoreTokens()) {
	    prefs = prefs.node(tk.nextToken());
	}
	PreferencesProperties ph = new PreferencesProperties();
	ph.preferences = prefs;
	return ph;
    }

    public final String[] getChildrenNames() {
	try {
	    return preferences.childrenNames();
	} catch (BackingStoreException e) {
	    return new String[0];
	}
    }

    public final boolean getBoolean(String key, boolean value) {
	if (autoSync) {
	    try {
		// Syncing first lets values written elsewhere, such as by another instance, be seen; the
		// other getters do the same.
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	return preferences.getBoolean(key, value);
    }

    public final int getInt(String key, int value) {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	return preferences.getInt(key, value);
    }

    public final String get(String key, String value) {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	return preferences.get(key, value);
    }

    public final void putInt(String key, int value) {
	preferences.putInt(key, value);
	if (autoSync) {
	    try {
		// Flushing writes the change to the backing store at once rather than whenever the library
		// chooses.
		preferences.flush();
	    } catch (BackingStoreException ignore) {
	    }
	}
    }

    public final void putBoolean(String key, boolean value) {
	preferences.putBoolean(key, value);
	if (autoSync) {
	    try {
		preferences.flush();
	    } catch (BackingStoreException ignore) {
	    }
	}
    }

    public final void putList(String key, List list) {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	// Elements are stored as key0, key1 and so on. For example, ["x", "y"] under "k" writes k0 and
	// k1, then the loop below deletes k2, k3 and onward up to the first missing one, so a shorter
	// list fully replaces a longer one. A null list removes all numbered entries.
	int i = 0;
	while (list != null && i < list.size()) {
	    preferences.put(key + i, list.get(i).toString());
	    i++;
	}
	String value = preferences.get(key + i, null);
	while (value != null) {
	    preferences.remove(key + i);
	    value = preferences.get(key + ++i, null);
	}
	if (autoSync) {
	    try {
		preferences.flush();
	    } catch (BackingStoreException ignore) {
	    }
	}
    }

    /**
     * Reads key0, key1 and so on up to the first missing index, so values come back as strings.
     * def is returned when key0 is absent, which also covers a stored empty list.
     */
    public final List getList(String key, List def) {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	List ret = new ArrayList();
	int i = 0;
	String value = preferences.get(key + i, null);
	while (value != null) {
	    ret.add(value);
	    value = preferences.get(key + ++i, null);
	}
	if (i == 0) {
	    return def;
	}
	return ret;
    }

    public final void put(String key, String value) {
	if (value == null) {
	    // Preferences.put rejects null, so a null value is stored as the empty string instead.
	    value = ""; //$NON-NLS-1$
	}
	preferences.put(key, value);
	if (autoSync) {
	    try {
		preferences.flush();
	    } catch (BackingStoreException ignore) {
	    }
	}
    }

    public final void remove(String key) {
	// Unlike the other writers, this does not flush, even with autoSync on.
	if(preferences.get(key, null) == null) {
	    return;
	}
	preferences.remove(key);
    }

    public final void clear() {
	try {
	    preferences.clear();
	} catch (BackingStoreException ignore) {
	}
    }

    public final boolean containsKey(String key) {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	try {
	    String[] keys = preferences.keys();
	    if (keys == null) {
		return false;
	    }
	    return Arrays.asList(keys).contains(key);
	} catch (BackingStoreException ignore) {
	    return false;
	}
    }

    public final boolean containsValue(Object value) {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	try {
	    String[] keys = preferences.keys();
	    if (keys == null) {
		return false;
	    }
	    for (int i = 0; i < keys.length; i++) {
		String key = keys[i];
		// Stored values are strings, so only an equal String matches; an Integer 5 does not match
		// "5".
		if (value.equals(preferences.get(key, null))) {
		    return true;
		}
	    }
	} catch (BackingStoreException ignore) {
	    return false;
	}
	return false;
    }

    public final Collection listValues() {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	Collection coll = new ArrayList();
	try {
	    String[] keys = preferences.keys();
	    if (keys != null) {
		for (int i = 0; i < keys.length; i++) {
		    String key = keys[i];
		    coll.add(preferences.get(key, null));
		}
	    }
	} catch (BackingStoreException ignore) {
	}
	return coll;
    }

    public final Collection listKeys() {
	if (autoSync) {
	    try {
		preferences.sync();
	    } catch (BackingStoreException ignore) {
	    }
	}
	Set set = new HashSet();
	try {
	    set.addAll(Arrays.asList(preferences.keys()));
	} catch (BackingStoreException ignore) {
	}
	
	return set;
    }

    public final void putAll(IProperties pt) {
	// For each key, a list of more than one element is copied with putList, while a key with no
	// list or a one-element list is copied with put; a key whose list is empty is skipped.
	// Children are then copied recursively, each name taken as one node level because the
	// separator is null.
	if (pt != null) {
	    for(Iterator i = pt.listKeys().iterator(); i.hasNext();) {
		String  key = (String) i.next();
		List l = pt.getList(key, null);
		if(l != null && l.size() > 1) {
		    putList(key, l);
		} else if(l == null || l.size() == 1) {
		    put(key, pt.get(key, null));
		}
	    }
	    String[] childrenNames = pt.getChildrenNames();
	    IProperties sp;
	    if (childrenNames != null) {
		for (int i = 0; i < childrenNames.length; i++) {
		    sp = getProperties(childrenNames[i], null);
		    sp.putAll(pt.getProperties(childrenNames[i], null));
		}
	    }
	}
	if (autoSync) {
	    try {
		preferences.flush();
	    } catch (BackingStoreException ignore) {
	    }
	}
    }
    
    public final HashMap toHashMap() {
	return null;
    }
}
