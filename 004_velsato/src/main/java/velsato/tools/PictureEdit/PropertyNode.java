/*
 * A tree of named property nodes in which each node is a HashMap of string keys to string or
 * string-list values and also keeps an ordered list of child nodes. Paths are split on separator
 * characters and walked one child name at a time: getProperties creates any missing nodes along
 * the way, while exists only checks. The typed getters and setters store values as strings, and
 * the getters read a list value by its first element. putAll merges another property set into this
 * node, and then its children recursively by name.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.util.properties.IProperties;

public class PropertyNode extends HashMap implements IProperties
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Child nodes in the order they were created; lookups scan this list linearly, and the first
	 * child whose name matches wins.
	 */
	private List m_subPropertyList = new Vector();
	/**
	 * Null for the root node and for any node after remove().
	 */
	private PropertyNode m_parent;
	private String m_name;
	/**
	 * Two separator characters, backslash and slash, so "a\b" and "a/b" name the same path.
	 */
	public static final String DEFAULT_SEPARATOR_CHARS = "\\/";

	public PropertyNode()
    {
        this.m_name = "/";
    }

    /**
     * Only getProperties calls this, so every node it creates is already linked into its parent's
     * child list.
     */
    private PropertyNode(String name, PropertyNode parent)
    {
        this.m_name = name;
        this.m_parent = parent;
    }

    /**
     * Identity equality makes m_subPropertyList.remove(this) in remove() drop this exact node, not
     * the first sibling whose map entries happen to be equal.
     */
    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        return false;
    }

    public List getNodes( )
    {
        return m_subPropertyList;
    }

    /**
     * Each child's remove() takes itself out of this node's list through its parent link, so the
     * loop runs from the end backwards and the indices still to be visited stay valid.
     */
    public void remove()
    {
        super.clear();
        if (m_parent != null)
        {
            m_parent.m_subPropertyList.remove(this);
            m_parent = null;
        }
        for(int i = m_subPropertyList.size() - 1; i >= 0; i--)
        {
        	PropertyNode p = (PropertyNode)m_subPropertyList.get(i);
            p.remove();
        }
        
    }

    public boolean exists(String path)
    {
    	return this.exists(path, DEFAULT_SEPARATOR_CHARS);
    }
    /**
     * With null separators the whole path is one child name. A null path, or one made only of
     * separators such as "//", counts as existing.
     */
    public boolean exists(String path, String separators)
    {
        String name;
        if(path == null)
            return true;
        StringTokenizer st = null;
        if(separators == null)
            name = path;
        else
        {
            st = new StringTokenizer(path, separators);
            if(!st.hasMoreTokens())
                return true;
            name = st.nextToken();
        }
        for( Iterator i = m_subPropertyList.iterator(); i.hasNext();  )
        {
        	PropertyNode subNode = (PropertyNode)i.next();
            if(subNode.getName().equals(name))
            {
                if(st != null && st.hasMoreTokens())
                {
                    // Keeps the text after the first occurrence of the name and one separator. For
                    // example, "a/b/c" with name "a" gives "b/c". The rest is then resolved with
                    // the same separators.
                    String newPath = path.substring(path.indexOf(name) + name.length() + 1);
                    return subNode.exists(newPath, separators);
                } else
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Empty means no non-null value here and no non-empty node below, so a node whose keys all map
     * to null counts as empty.
     */
    public boolean isEmpty()
    {
        for( Iterator i = values().iterator(); i.hasNext();)
        {
        	Object o = i.next();
            if(o != null)
                return false;
        }

        for(Iterator i = m_subPropertyList.iterator(); i.hasNext();)
        {
        	PropertyNode subNode = (PropertyNode)i.next();
            if(!subNode.isEmpty())
                return false;
        }

        return true;
    }

    public PropertyNode getParent()
    {
        return m_parent;
    }

    public String getName()
    {
        return m_name;
    }

    public IProperties getProperties(String path)
    {
    	return this.getProperties(path, DEFAULT_SEPARATOR_CHARS);
    }
    
    /**
     * The walk works like exists(), but a missing segment is created rather than failing. For
     * example, "a/b" on a fresh root appends child "a", then child "b" under it, and returns "b".
     * A null or separator-only path returns this node.
     */
    public IProperties getProperties(String path, String separators)
    {
    	
        if(path == null)
            return this;
        StringTokenizer st = null;
        String name;
        if(separators == null)
            name = path;
        else
        {
            st = new StringTokenizer(path, separators);
            if(!st.hasMoreTokens())
                return this;
            name = st.nextToken();
        }
        for(Iterator i = m_subPropertyList.iterator(); i.hasNext();)
        {
        	PropertyNode subNode = (PropertyNode)i.next();
            if(subNode.getName().equals(name))
            {
                if(st != null && st.hasMoreTokens())
                {
                    String newPath = path.substring(path.indexOf(name) + name.length() + 1);
                    return subNode.getProperties(newPath, separators);
                } else
                {
                    return subNode;
                }
            }
        }

        // No child matched, so a new one is appended, and any remaining segments are resolved
        // inside it.
        PropertyNode subNode = new PropertyNode(name, this);
        m_subPropertyList.add(subNode);
        if(st != null && st.hasMoreTokens())
        {
            String newPath = path.substring(path.indexOf(name) + name.length() + 1);
            return subNode.getProperties(newPath, separators);
        } 
        else
        {
            return subNode;
        }
        
    }
    
    /**
     * Names come in child-list order, and duplicates are impossible only when children are made
     * through getProperties.
     */
    public String[] getChildrenNames()
    {
    	String[] returnString = new String[m_subPropertyList.size()];
    	for(int i = 0; i < m_subPropertyList.size(); i++)
    	{
    		returnString[i] = ((PropertyNode) m_subPropertyList.get(i)).getName();
    	}
    	
    	return returnString;
    }

    /**
     * For a list value only the first element is used; an empty list or a stored null yields
     * the default.
     */
    public String get(String name, String defaultValue)
    {
        if(containsKey(name))
        {
            Object o = get(name);
            if(o instanceof List)
                o = ((List)o).isEmpty() ? null : ((List)o).iterator().next();
            if(o != null)
                return o.toString();
        }
        return defaultValue;
    }

    /**
     * Only the exact strings "true", "1" and "yes", or "false", "0" and "no", are recognised. Any
     * other value, such as "TRUE", gives the default.
     */
    public boolean getBoolean(String name, boolean defaultValue)
    {
        if(containsKey(name))
        {
            Object o = get(name);
            if(o instanceof List)
                o = ((List)o).isEmpty() ? null : ((List)o).iterator().next();
            if(o != null)
            {
                if("true".equals(o) || "1".equals(o) || "yes".equals(o))
                    return true;
                if("false".equals(o) || "0".equals(o) || "no".equals(o))
                    return false;
            }
        }
        return defaultValue;
    }

    /**
     * A value that is not a decimal integer, such as "abc", makes Integer.parseInt throw
     * NumberFormatException rather than return the default.
     */
    public int getInt(String name, int defaultValue)
    {
        if(containsKey(name))
        {
            Object o = get(name);
            if(o instanceof List)
                o = ((List)o).isEmpty() ? null : ((List)o).iterator().next();
            if(o != null)
                return Integer.parseInt(o.toString());
        }
        return defaultValue;
    }

    /**
     * A stored list is returned as is, so changes to it change this node. A single value is
     * wrapped in a new one-element list.
     */
    public List getList(String name, List defaultValue)
    {
        if(super.containsKey(name))
        {
            Object o = get(name);
            List list = new ArrayList();
            if(o instanceof List)
                return (List)o;
            list.add((String)o);
            return list;
        } else
        {
            return defaultValue;
        }
    }

    /**
     * A null value deletes the key instead of storing null.
     */
    public void put(String name, String value)
    {
        if(value != null)
        {
            super.put(name, value);
            return;
        } else
        {
            super.remove(name);
            return;
        }
    }

    public void putBoolean(String name, boolean value)
    {
        // Stored as "true" or "false", which getBoolean reads back.
        super.put(name, (new Boolean(value)).toString());
    }

    public void putInt(String name, int value)
    {
        super.put(name, (new Integer(value)).toString());
    }

    /**
     * Elements are stored through toString in a fresh list, keeping null elements as null. A null
     * list deletes the key.
     */
    public void putList(String name, List value)
    {
        if(value != null)
        {
            List list = new ArrayList();
            for(Iterator i = value.iterator(); i.hasNext();)
            {
                Object tmp = i.next();
                if(tmp != null)
                    list.add(tmp.toString());
                else
                    list.add(null);
            }

            super.put(name, list);
            return;
        } else
        {
            super.remove(name);
            return;
        }
    }

    public void remove(String name)
    {
        super.remove(name);
    }

    public boolean containsKey(String name)
    {
        return super.containsKey(name);
    }

    public Collection listValues()
    {
        return super.values();
    }

    public Collection listKeys()
    {
        return super.keySet();
    }

    /**
     * Entries from another PropertyNode are copied directly, so list values end up shared. For any
     * other IProperties, a list of more than one element is stored as a list, a single element is
     * stored as a plain string, and an empty list is skipped.
     */
    public void putAll(IProperties newPropertySet)
    {
        if(newPropertySet != null)
        {
            if(newPropertySet instanceof PropertyNode)
                super.putAll((PropertyNode)newPropertySet);
            else
            {
                Collection keys = newPropertySet.listKeys();
                for(Iterator i = keys.iterator(); i.hasNext();)
                {
                    String key = (String)i.next();
                    List list;
                    if((list = newPropertySet.getList(key, null)) != null && list.size() > 1)
                        putList(key, list);
                    else
                    if(list != null && list.size() == 1)
                        put(key, newPropertySet.get(key, null));
                }

            }
            String subNodes[];
            if((subNodes = newPropertySet.getChildrenNames()) != null)
            {
                for(int j = 0; j < subNodes.length; j++)
                {
                    // Null separators make each child name a single segment, even if it contains a
                    // slash. The matching child is created here when missing before its entries
                    // are merged in recursively.
                    IProperties tmp = getProperties(subNodes[j], null);
                    tmp.putAll(newPropertySet.getProperties(subNodes[j], null));
                }

            }
        }
    }

	/**
	 * Returns this node itself, so changes made through the map change the node.
	 */
	public HashMap toHashMap()
	{
		return this;
	}
}
