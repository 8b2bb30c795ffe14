/*
 * Keeps IDE settings in java.util.prefs user-root nodes behind IProperties. The public constructor
 * turns a dotted or slashed path into a chain of child nodes. A path that starts with "velsato" is
 * first moved under a node named by a digest of the home directory, which reads as "unknown" until
 * setHomeDirectory is called. With autoSync on, reads sync before reading and most writes flush
 * afterwards, and backing-store errors are ignored throughout. Lists are kept as numbered keys
 * key0, key1 and so on, written by putList and read back by getList.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import velsato.util.properties.IProperties;

public final class DeveloperSettings implements IProperties {
	private Preferences preferences;

	/**
	 * When true, reads and putList sync first, and putInt, putBoolean, putList, put and putAll
	 * flush afterwards; remove(String) and clear never flush.
	 */
	private boolean autoSync = true;

	/**
	 * Used only by getNode, which assigns preferences itself, so child instances keep autoSync
	 * true whatever the parent's setting.
	 */
	private DeveloperSettings() {
	}

	/**
	 * the method calls node(path) automatically
	 */
	public DeveloperSettings(final String path) {
        // Paths starting with "velsato" are first rewritten to "velsato.<homeid>...". The path
        // is then split on '.', '/' and '\', and each token becomes one child node.
        // StringTokenizer skips empty tokens.
        final String path2 = resolvePath(path);
        preferences = Preferences.userRoot();
        final StringTokenizer st = new StringTokenizer(path2, "./\\");
        while (st.hasMoreTokens()) {
            preferences = preferences.node(st.nextToken());
        }
    }

	public DeveloperSettings(final String path, final boolean autosync) {
		this(path);
		autoSync = autosync;
	}

	/**
	 * Stores the canonical path in system property "velsato.home"; if that fails, "unknown" is
	 * stored, the same value read when the property is unset.
	 */
	public static void setHomeDirectory(final String _path) {
		try {
			File f = new File(_path);
			System.setProperty("velsato.home", f.getCanonicalPath());
		} catch (Exception e) {
			System.setProperty("velsato.home", "unknown");
		}
	}
	public static String getHomeDirectory() {
		return System.getProperty("velsato.home", "unknown");
	}

    /**
     * Settings are kept apart per installation directory. The digest of the home path names the
     * child of "velsato".
     */
    private static String getHomeId() {
        return new Digest(getHomeDirectory()).toGroupedHexString();
    }

    private static String resolvePath(final String path) {
        String str = path;
        if (str.startsWith("velsato")) {
            final String homedir = getHomeDirectory();
            final String homeid = getHomeId();
            final Preferences pref2 = Preferences.userRoot().node("velsato").node(homeid);
            final long lastModified = new File(homedir).lastModified();
            // A node already recording this home is kept as is; otherwise its keys, not its child
            // nodes, are cleared and the home and its last-modified time are rewritten.
            // File.lastModified gives 0 for a missing directory.
            if (!homedir.equals(pref2.get("velsato.home", null))) {
                try {
                    pref2.clear();
                } catch (final BackingStoreException e) {
                }
                pref2.put("velsato.home", homedir);
                pref2.putLong("velsato.home.modified", lastModified);
            }
            // Example: "velsato.ide" becomes "velsato.<homeid>.ide".
            str = "velsato." + homeid + str.substring("velsato".length());

        }
        return str;
    }

    /**
     * Removes each digest-named child of "velsato" whose recorded home no longer exists on disk;
     * nodes with no recorded home, or with "unknown", are kept. A BackingStoreException ends the
     * scan quietly.
     */
    public static void removeStaleEntries() {
        try {
            final Preferences pref1 = Preferences.userRoot().node("velsato");
            final String nodes[] = pref1.childrenNames();
            for (final String element : nodes) {
                final String name = element;
                if (Digest.matchesFormat(name)) {
                    final Preferences pref2 = pref1.node(name);
                    final String path = pref2.get("velsato.home", null);
                    if (path != null) {
                        final File pathFile = new File(path);
                        if (!pathFile.exists() && !path.equals("unknown")) {
                            System.out.println("remove registry entry: '" + path + "'");
                            pref2.removeNode();
                        }
                    }
                }
            }
        } catch (final BackingStoreException e) {
        }
    }

    /**
	 * deletes the whole device tree beginning at this node
	 */
	public final void remove() {
	    // Any failure is ignored; once removed, the node throws IllegalStateException on further
	    // use, as Preferences requires.
	    try {
	        preferences.removeNode();
        } catch (Exception e) {
        }
	}
	public final IProperties getProperties(String path, String seperatorChars) {
		return getNode(path, seperatorChars);
	}
	public final IProperties getProperties(String path) {
		return getNode(path, "./\\");
	}
	/**
	 * With sep null the whole path goes to Preferences.node, where '/' still splits levels.
	 * Otherwise each character of sep is a separator: "a.b/c" with "./\\" walks a, then b, then c,
	 * and an empty path yields this same node.
	 */
	public final DeveloperSettings getNode(String path, String sep) {
		Preferences p = preferences;
		if (sep == null) {
			Preferences pref = p.node(path);
			DeveloperSettings devset = new DeveloperSettings();
			devset.preferences = pref;
			return devset;
		}
		StringTokenizer st = new StringTokenizer(path, sep);
		while (st.hasMoreTokens()) {
			p = p.node(st.nextToken());
		}
		DeveloperSettings devset = new DeveloperSettings();
		devset.preferences = p;
		return devset;
	}
	public final String[] getChildrenNames() {
		try {
			return preferences.childrenNames();
		} catch (BackingStoreException e) {
			return new String[0];
		}
	}
	/**
	 * sync first so reads reflect changes already committed to the store, even by another JVM.
	 */
	public final boolean getBoolean(String key, boolean def) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
		}
		return preferences.getBoolean(key, def);
	}
	public final int getInt(String key, int def) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
		}
		return preferences.getInt(key, def);
	}
	public final String get(String key, String def) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
		}
		return preferences.get(key, def);
	}
	public final void putInt(String key, int val) {
		preferences.putInt(key, val);
		if (autoSync) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
			}
		}
	}
	public final void putBoolean(String key, boolean val) {
		preferences.putBoolean(key, val);
		if (autoSync) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
			}
		}
	}

	/**
	 * Writes element i under key+i via toString, then deletes higher-numbered keys until the first
	 * missing one. Example: with key0..key3 stored, a two-element list rewrites key0 and key1 and
	 * removes key2 and key3; a null list deletes from key0 up.
	 */
	public final void putList(String key, List _list) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
        }
		int i;
		for (i = 0; _list != null && i < _list.size(); i++) {
			preferences.put(key + i, _list.get(i).toString());
		}
		String remove = preferences.get(key + i, null);
		while (remove != null) {
			preferences.remove(key + i);
			i++;
			remove = preferences.get(key + i, null);
		}
		if (autoSync) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
			}
		}
	}

	/**
	 * Stops at the first missing index, so a gap hides later entries; when key0 is absent the
	 * caller's default list itself is returned.
	 */
	@SuppressWarnings("unchecked")
    public final List getList(String key, List _list) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
        }
		List templist = new ArrayList();
		int i = 0;
		String list = preferences.get(key + i, null);
		while (list != null) {
			templist.add(list);
			i++;
			list = preferences.get(key + i, null);
		}
		if (i == 0) {
			return _list;
		}
		return templist;
	}
	public final void put(String key, String value) {
		// Preferences.put throws NullPointerException on null, so null is stored as "" and later
		// reads return "" rather than the default.
		if (value == null) {
			value = "";
		}
		preferences.put(key, value);
		if (autoSync) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
			}
		}
	}
	/**
	 * Skips absent keys and never flushes, even with autoSync.
	 */
	public final void remove(String key) {
		if (preferences.get(key, null) == null) {
			return;
		}
		preferences.remove(key);

	}
	public final void clear() {
		try {
			preferences.clear();
		} catch (BackingStoreException e) {
		}
	}
	public final boolean containsKey(String key) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
		}
		try {
			// Only this node's own keys are checked; children are not searched.
			String s[] = preferences.keys();
			if (s == null) {
				return false;
			}
			return Arrays.asList(s).contains(key);
		} catch (BackingStoreException e) {
			return false;
		}
	}
	public final boolean containsValue(Object value) {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
        }
		try {
			String s[] = preferences.keys();
			if (s != null) {
				for (int i = 0; i < s.length; i++) {
					if (value.equals(preferences.get(s[i], null))) {
						return true;
					}
				}
			}
			return false;
		} catch (BackingStoreException e) {
			return false;
		}
	}
	@SuppressWarnings("unchecked")
    public final Collection listValues() {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
		}
		// Values follow keys() order; a store failure returns what was gathered so far.
		Collection keys = new ArrayList();
		try {
			String s[] = preferences.keys();
			if (s != null) {
				for (int i = 0; i < s.length; i++) {
					keys.add(preferences.get(s[i], null));
				}
			}
		} catch (BackingStoreException e) {
			return keys;
		}
		return keys;
	}
	@SuppressWarnings("unchecked")
    public final Collection listKeys() {
		if (autoSync) {
			try {
				preferences.sync();
			} catch (BackingStoreException e) {
			}
		}
		Collection keys = new HashSet();
		try {
			keys.addAll(Arrays.asList(preferences.keys()));
		} catch (BackingStoreException e) {
		}
		return keys;
	}
	/**
	 * Copies keys first, then each child recursively into a same-named child here, flushing once
	 * at the end with autoSync. A source list longer than one element goes through putList; a null
	 * or one-element list is copied as a string with put. Child names use a null separator, so
	 * each is taken whole.
	 */
	@SuppressWarnings("unchecked")
    public final void putAll(IProperties iProperties) {
		if (iProperties != null) {
			Collection<String> s = iProperties.listKeys();
			for (final String key : s) {
				final List list = iProperties.getList(key, null);
				if (list != null && list.size() > 1) {
					putList(key, list);
				} else if (list == null || list.size() == 1) {
					put(key, iProperties.get(key, null));
				}
			}
			String[] allchildnames = iProperties.getChildrenNames();
			if (allchildnames != null) {
				for (int i = 0; i < allchildnames.length; i++) {
					IProperties devSet = getProperties(allchildnames[i], null);
					devSet.putAll(iProperties.getProperties(allchildnames[i], null));
				}
			}
		}
		if (autoSync) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
			}
		}

	}

	public final HashMap toHashMap() {
		return null;
	}
}
