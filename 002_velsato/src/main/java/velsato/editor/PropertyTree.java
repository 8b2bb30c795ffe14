/*
 * Keeps properties in memory as a tree: each node is a HashMap of its own values plus an ordered
 * list of named child nodes that link back to their parent. Paths are split on separator
 * characters and resolved one name per level by recursing on the rest of the path. getProperties
 * creates missing nodes along the way, while exists only looks. Values are held as strings or
 * lists of strings, and the typed getters read the first element of a list.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.util.properties.IProperties;

public class PropertyTree extends HashMap implements IProperties {

    private static final long serialVersionUID = 1L;
    /**
     * Backslash and slash only; unlike PreferencesProperties, '.' is not a separator here.
     */
    public final static String DEFAULT_SEPARATOR_CHARS = "\\/";
    /**
     * Children are kept in the order they were created. getProperties reuses an existing child of
     * the same name, so it never adds a duplicate name.
     */
    private List m_subPropertyList = new Vector();
    private PropertyTree m_parent;
    private String m_name;

    private PropertyTree(String name, PropertyTree parent) {
	super();
	m_name = name;
	m_parent = parent;
    }

    public PropertyTree() {
	super();
	// The root is named "/" and has no parent.
	m_name = "/";
    }

    /**
     * Compares by identity only, replacing HashMap's comparison by content. This way
     * List.remove(this) in remove() detaches exactly this node, even when a sibling holds equal
     * entries.
     */
    public boolean equals(Object obj) {
	if (obj == this) {
	    return true;
	} else {
	    return false;
	}
    }

    public List getNodes() {
	return m_subPropertyList;
    }

    public void remove() {
	super.clear();
	if (m_parent != null) {
	    m_parent.m_subPropertyList.remove(this);
	    m_parent = null;
	}
	// Runs back to front because each child's remove() deletes that child from this list, which
	// keeps the lower indexes still to be visited valid.
	for (int i = m_subPropertyList.size() - 1; i >= 0; i--) {
	    PropertyTree subProp = (PropertyTree) m_subPropertyList.get(i);
	    subProp.remove();
	}
    }

    public boolean exists(String path) {
	return exists(path, DEFAULT_SEPARATOR_CHARS);
    }

    /**
     * A null path, or one made only of separators, means this node and gives true. A null
     * separator set treats the whole path as one child name. The rest of the path is resolved with
     * the same separators.
     */
    public boolean exists(String path, String separatorChars) {
	if (path == null) {
	    return true;
	}

	StringTokenizer tokenizer = null;
	String name = null;
	if (separatorChars == null) {
	    name = path;
	} else {
	    tokenizer = new StringTokenizer(path, separatorChars);
	    if (tokenizer.hasMoreTokens()) {
		name = tokenizer.nextToken();
	    } else {
		return true;
	    }
	}

	for(Iterator i = m_subPropertyList.iterator(); i.hasNext();) {
	    PropertyTree sp = (PropertyTree) i.next();
	    if (sp.getName().equals(name)) {
		if (tokenizer != null && tokenizer.hasMoreTokens()) {
		    // The rest of the path starts one character past the first token: for example, "a/b/c"
		    // gives "b/c". A doubled separator leaves a leading one, which the next tokenizer
		    // skips.
		    return sp.exists(path.substring(path.indexOf(name)
						    + name.length() + 1), separatorChars);
		} else {
		    return true;
		}
	    }
	}

	return false;
    }

    /**
     * Overrides HashMap.isEmpty: a node counts as empty when every value is null and every child
     * is empty, even if keys are present.
     */
    public boolean isEmpty() {
	// If all values have null then returns true
	for(Iterator it = values().iterator(); it.hasNext();) {
	    Object o = it.next();
	    if (o != null) {
		return false;
	    }
	}
	// If others false return false
	for(Iterator i = m_subPropertyList.iterator(); i.hasNext();) {
	    PropertyTree pp = (PropertyTree) i.next();
	    if (!pp.isEmpty()) {
		return false;
	    }
	}
	return true;
    }

    public PropertyTree getParent() {
	return m_parent;
    }

    public String getName() {
	return m_name;
    }
    
    public IProperties getProperties(String path) {
	return getProperties(path, DEFAULT_SEPARATOR_CHARS);
    }
    
    /**
     * For example, on an empty root getProperties("a/b") adds child a, then child b under a, and
     * returns b. A null path, or one made only of separators, returns this node.
     */
    public IProperties getProperties(String path, String separatorChars) {
	if (path == null) {
	    return this;
	}

	StringTokenizer tokenizer = null;
	String name = null;
	if (separatorChars == null) {
	    name = path;
	} else {
	    tokenizer = new StringTokenizer(path, separatorChars);
	    if (tokenizer.hasMoreTokens()) {
		name = tokenizer.nextToken();
	    } else {
		return this;
	    }
	}
	
	for(Iterator i = m_subPropertyList.iterator(); i.hasNext();) {
	    PropertyTree sp = (PropertyTree) i.next();
	    if (sp.getName().equals(name)) {
		if (tokenizer != null && tokenizer.hasMoreTokens()) {
		    return sp.getProperties(path.substring(path.indexOf(name)
							  + name.length() + 1), separatorChars);
		} else {
		    return sp;
		}
	    }
	}
	
	// Erst Teil hinzufuegen, zweiter rekursiv
	PropertyTree sp = new PropertyTree(name, this);
	// The new child is linked before recursing, so the rest of the path is created beneath it.
	m_subPropertyList.add(sp);
	if (tokenizer != null && tokenizer.hasMoreTokens()) {
	    return sp.getProperties(path.substring(path.indexOf(name)
						  + name.length() + 1), separatorChars);
	} else {
	    return sp;
	}
    }
    
    public String[] getChildrenNames() {
	String keys[] = new String[m_subPropertyList.size()];
	for (int i = 0; i < m_subPropertyList.size(); i++) {
	    keys[i] = ((PropertyTree) m_subPropertyList.get(i)).getName();
	}
	return keys;

    }

    /**
     * A list value yields its first element, and an empty list or a null element gives def. Other
     * objects are rendered with toString.
     */
    public String get(String key, String def) {
	if (containsKey(key)) {
	    Object o = get(key);
	    if (o instanceof List) {
		o = ((List) o).isEmpty() ? null : ((List) o).iterator().next();
	    }
	    if (o != null) {
		return o.toString();
	    }
	}
	return def;
    }

    public boolean getBoolean(String key, boolean def) {
	if (containsKey(key)) {
	    Object o = get(key);
	    if (o instanceof List) {
		o = ((List) o).isEmpty() ? null : ((List) o).iterator().next();
	    }
	    if (o != null) {
		// Only these exact, case-sensitive strings are recognised, and any other value gives def.
		// putBoolean stores "true" or "false", which match.
		if ("true".equals(o) || "1".equals(o) || "yes".equals(o)) {
		    return true;
		} else if ("false".equals(o) || "0".equals(o) || "no".equals(o)) {
		    return false;
		}
	    }
	}
	return def;
    }

    public int getInt(String key, int def) {
	if (containsKey(key)) {
	    Object o = get(key);
	    if (o instanceof List) {
		o = ((List) o).isEmpty() ? null : ((List) o).iterator().next();
	    }
	    if (o != null) {
		// A value that is not a decimal integer makes parseInt throw NumberFormatException rather
		// than returning def.
		return Integer.parseInt(o.toString());
	    }
	}
	return def;
    }
    
    /**
     * A stored list is returned as it is, so changing it changes the tree. A single value is
     * wrapped in a new one-element list and must be a String for the cast.
     */
    public List getList(String key, List def) {
	if (super.containsKey(key)) {
	    Object o = get(key);
	    List l = new ArrayList();
	    if(o instanceof List) {
		return (List) o;
	    } else {
		l.add((String) o);
	    }
	    return l;
	} else {
	    return def;
	}
    }

    public void put(String key, String value) {
	// A null value removes the key, so later getters return their default.
	if(value != null) {
	    super.put(key, value);
	} else {
	    super.remove(key);
	}
    }

    public void putBoolean(String key, boolean value) {
	super.put(key, new Boolean(value).toString());
    }
    public void putInt(String key, int value) {
	super.put(key, new Integer(value).toString());
    }
    /**
     * A null list removes the key; null elements are kept as null.
     */
    public void putList(String key, List values) {
	if(values != null) {
	    List l = new ArrayList();
	    // Be sure, that all entries are Strings
	    for(Iterator i = values.iterator(); i.hasNext();) {
		Object o = i.next();
		if(o != null) {
		    l.add(o.toString());
		} else {
		    l.add(null);
		}
	    }
	    super.put(key, l);
	} else {
	    super.remove(key);
	}
    }

    public void remove(String key) {
	super.remove(key);
    }

    public boolean containsKey(String key) {
	return super.containsKey(key);
    }

    /**
     * Both this and listKeys return live views of the map, so removing through them changes this
     * node.
     */
    public Collection listValues() {
	return super.values();
    }

    public Collection listKeys() {
	return super.keySet();
    }

    public void putAll(IProperties pt) {
	if (pt != null) {
	    // A PropertyTree source has its map copied by reference, so list values end up shared
	    // between both trees. Any other source goes key by key with the same size rule as
	    // PreferencesProperties.putAll, skipping empty lists.
	    if(pt instanceof PropertyTree) {
		super.putAll((PropertyTree) pt);
	    } else {
		for(Iterator i = pt.listKeys().iterator(); i.hasNext();) {
		    String  key = (String) i.next();
		    List l = pt.getList(key, null);
		    if(l != null && l.size() > 1) {
			putList(key, l);
		    } else if(l == null || l.size() == 1) {
			put(key, pt.get(key, null));
		    }
		}
	    }
	    String[] childrenNames = pt.getChildrenNames();
	    IProperties sp;
	    if (childrenNames != null) {
		for (int i = 0; i < childrenNames.length; i++) {
		    // A null separator makes each child name one level, and missing children are created.
		    sp = getProperties(childrenNames[i], null);
		    sp.putAll(pt.getProperties(childrenNames[i], null));
		}
	    }
	}
    }
    
    public HashMap toHashMap() {
	// Returns this tree itself, not a copy.
	return this;
    }

}
