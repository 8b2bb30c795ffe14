/*
 * Implements IProperties on top of java.util.prefs user preferences, with each instance wrapping
 * one Preferences node. A node name is split on dots and slashes into a path under the user root.
 * Names beginning with "velsato" are first redirected into a subtree keyed by the home directory,
 * and that subtree is wiped whenever the recorded home path changes. While autoSync is true, which
 * is its initial value and is not changed in this class, reads call sync first and most writes
 * call flush afterwards. Lists are stored as numbered keys key0, key1 and so on.
 * BackingStoreExceptions are swallowed and turned into empty or false results.
 */
package velsato.tools.PictureEdit;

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

public final class PreferencesProperties implements IProperties {

    /**
     * Every read and write of this instance targets this node.
     */
    private Preferences node;
    private boolean autoSync = true;

    /**
     * Used by getChild, which sets node directly.
     */
    private PreferencesProperties() {
    }

    public PreferencesProperties(String nodeName) {
        nodeName = resolveNodeName(nodeName);
        node = Preferences.userRoot();
        // The loop has no body; its update clause walks down one child per token, so "a.b/c" ends
        // at node a/b/c.
        for (StringTokenizer tok = new StringTokenizer(nodeName, "./\\");
             tok.hasMoreTokens();
             node = node.node(tok.nextToken()));
    }

    public static String getHome() {
        // Falls back to "unknown" when the velsato.home system property is not set.
        String home = System.getProperty("velsato.home", "unknown");
        return home;
    }

    private static String getHomeKey() {
        return new HomeKeyGenerator(getHome()).generate();
    }

    /**
     * Names starting with "velsato" are moved into a subtree keyed by the home directory. Other
     * names pass through unchanged.
     */
    private static String resolveNodeName(String nodeName) {
        String homeName;
        Preferences node;
        long time;
        if (!nodeName.startsWith("velsato"))
            return nodeName;
        homeName = getHome();
        String homeKey = getHomeKey();
        // This is the same node that the rewritten name later reaches through the constructor's
        // split: velsato, then the home key.
        node = Preferences.userRoot().node("velsato").node(homeKey);
        time = (new File(homeName)).lastModified();
        // When no home is recorded, or a different one is, the node's keys are cleared and the
        // current path is stored with its modification time. File.lastModified gives 0 for a
        // missing path.
        if (!homeName.equals(node.get("velsato.home", null))) {
            try {
                node.clear();
            } catch (BackingStoreException _ex) {
            }
            node.put("velsato.home", homeName);
            node.putLong("velsato.home.modified", time);
        }
        // For example, "velsato.editor" becomes "velsato.<home key>.editor".
        nodeName = "velsato." + homeKey + nodeName.substring("velsato".length());
        return nodeName;
    }

    public final void remove() {
        try {
            // Failures are ignored. Once the node is removed, the Preferences API throws
            // IllegalStateException on further access through this instance.
            node.removeNode();
        } catch (Exception _ex) {
        }
    }

    public final IProperties getProperties(String properties, String properties1) {
        return getChild(properties, properties1);
    }

    public final IProperties getProperties(String properties) {
        // Uses the same separators as the constructor.
        return getChild(properties, "./\\");
    }

    /**
     * With a null separator the whole name goes to a single Preferences.node call, which still
     * treats "/" as a path separator.
     */
    public final PreferencesProperties getChild(String nodeName, String properties) {
        Preferences properties1 = node;
        if (properties == null) {
            properties1 = properties1.node(nodeName);
        } else {
            for (StringTokenizer tok = new StringTokenizer(nodeName, properties);
                 tok.hasMoreTokens();
                 properties1 = properties1.node(tok.nextToken()));
        }
        PreferencesProperties preferencesProperties = new PreferencesProperties();
        preferencesProperties.node = properties1;
        return preferencesProperties;
    }

    public final String[] getChildrenNames() {
        try {
            return node.childrenNames();
        } catch (BackingStoreException _ex) {
            return new String[0];
        }
    }

    public final boolean getBoolean(String properties, boolean properties1) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        // sync pulls in changes from the backing store before the read.
        return node.getBoolean(properties, properties1);
    }

    public final int getInt(String properties, int properties1) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        return node.getInt(properties, properties1);
    }

    public final String get(String properties, String properties1) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        return node.get(properties, properties1);
    }

    public final void putInt(String properties, int properties1) {
        node.putInt(properties, properties1);
        if (this.autoSync) {
            try {
                node.flush();
            } catch (BackingStoreException _ex) {
            }
        }
    }

    public final void putBoolean(String properties, boolean properties1) {
        node.putBoolean(properties, properties1);
        if (this.autoSync) {
            try {
                node.flush();
            } catch (BackingStoreException _ex) {
            }
        }
    }

    /**
     * Writes key0 to keyN-1, then removes keyN and upwards until the first missing key. Storing
     * [a,b] over [x,y,z] therefore drops key2, and a null list removes every item.
     */
    public final void putList(String properties, List list) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        int i;
        for (i = 0; list != null && i < list.size(); i++) {
            node.put(properties + i, list.get(i).toString());
        }
        String s;
        // The loop stops at the first gap, so stale items beyond a gap stay stored.
        for (s = node.get(properties + i, null); s != null; s = node.get(properties + i, null)) {
            node.remove(properties + i);
            i++;
        }

        if (this.autoSync) {
            try {
                node.flush();
            } catch (BackingStoreException _ex) {
            }
        }
    }

    public final List getList(String properties, List properties1) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        ArrayList arrayList = new ArrayList();
        int i = 0;
        // Reads upward from key0 until the first missing key.
        for (String s = node.get(properties + i, null); s != null; s = node.get(properties + i, null)) {
            arrayList.add(s);
            i++;
        }

        // An absent key0 returns the caller's default, so an empty stored list cannot be told
        // apart from no list.
        if (i == 0) {
            return properties1;
        } else {
            return arrayList;
        }
    }

    public final void put(String properties, String properties1) {
        // Preferences.put rejects null values, so null is stored as an empty string.
        if (properties1 == null) {
            properties1 = "";
        }
        node.put(properties, properties1);
        if (this.autoSync) {
            try {
                node.flush();
            } catch (BackingStoreException _ex) {
            }
        }
    }

    /**
     * Unlike the put methods, this does not flush.
     */
    public final void remove(String properties) {
        if (node.get(properties, null) == null) {
            return;
        } else {
            node.remove(properties);
            return;
        }
    }

    public final void clear() {
        try {
            node.clear();
        } catch (BackingStoreException _ex) {
        }
    }

    public final boolean containsKey(String properties) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        try {
            String properties1[] = node.keys();
            if (properties1 == null) {
                return false;
            }
            return Arrays.asList(properties1).contains(properties);
        } catch (BackingStoreException _ex) {
            return false;
        }
    }

    public final boolean containsValue(Object properties) {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        try {
            String properties1[] = node.keys();
            if (properties1 == null) {
                return false;
            }
            for (int i = 0; i < properties1.length; i++) {
                // The argument must be non-null, since its equals method is called.
                if (properties.equals(node.get(properties1[i], null))) {
                    return true;
                }
            }

            return false;
        } catch (BackingStoreException _ex) {
            return false;
        }
    }

    public final Collection listValues() {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        Collection collection = new ArrayList();
        try {
            String s[] = node.keys();
            if (s != null) {
                for (int i = 0; i < s.length; i++) {
                    collection.add(node.get(s[i], null));
                }

            }
        } catch (BackingStoreException _ex) {
        }
        return collection;
    }

    public final Collection listKeys() {
        if (this.autoSync) {
            try {
                node.sync();
            } catch (BackingStoreException _ex) {
            }
        }
        // A HashSet, so the key order is not kept.
        Collection collection = new HashSet();
        try {
            collection.addAll(Arrays.asList(node.keys()));
        } catch (BackingStoreException _ex) {
        }
        return collection;
    }

    public final void putAll(IProperties properties) {
        if (properties != null) {
            String as[];
            Collection collection = properties.listKeys();
            // Lists with more than one item are copied through putList. Otherwise a null or
            // single-item result copies the plain value with put, which stores null as an empty
            // string.
            for (Object key : collection) {
                String s = (String) key;
                List list = properties.getList(s, null);
                if (list != null && list.size() > 1) {
                    putList(s, list);
                    continue;
                }
                if (list == null || list.size() == 1) {
                    put(s, properties.get(s, null));
                }
            }

            if ((as = properties.getChildrenNames()) != null) {
                for (int i = 0; i < as.length; i++) {
                    // Children are looked up with a null separator, so each child name is used as
                    // one node path on both sides, and the copy recurses through the tree.
                    getProperties(as[i], null).putAll(properties.getProperties(as[i], null));
                }

            }
        }
        // After copying, one flush covers the node, on top of the flushes already done by each
        // put.
        if (autoSync) {
            try {
                node.flush();
            } catch (BackingStoreException _ex) {
            }
        }
    }

    public final HashMap toHashMap() {
        return null;
    }
}
