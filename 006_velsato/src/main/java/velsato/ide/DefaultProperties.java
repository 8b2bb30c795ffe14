package velsato.ide;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.util.properties.IProperties;

/**
 * @see velsato.util.properties.IProperties
 *
 */
public class DefaultProperties extends HashMap implements IProperties
{
    /** Serialisierungskennung */
    private static final long serialVersionUID = 1L;
     /** Der Default Separator Char */
     public static final String DEFAULT_SEPARATOR_CHARS = "\\/";

    /** Liste aller untergeordneten Subproperties-Objekte */
    private List m_subPropertyList;
    /** Übergeordnetes Subproperties-Objekt */
    private DefaultProperties m_parent;
    /** Der Name dieses Subproperties-Objekt */
    private String m_name;
    
    /**
     * @see Object#Object()
     */
    public DefaultProperties()
    {
        // The root node is named "/" and has no parent.
        m_subPropertyList = new Vector();
        m_name = "/";
    }
    
    /**
     * @see Object#Object()
     * 
     * @param       aName   Name
     * @param       aParent Übergeordnete DefaultProperties-Instanz
     */
    private DefaultProperties( String aName, DefaultProperties aParent )
    {
        // Child nodes are only created through getProperties, so every child has a parent set.
        m_subPropertyList = new Vector();
        m_name = aName;
        m_parent = aParent;
    }
    
    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object anObject)
    {
        // Equality is identity, replacing HashMap's content comparison. remove() relies on this:
        // List.remove(this) uses equals, and content equality could detach an equal sibling such
        // as another empty node.
        if(anObject==this)
        {
            return true;
        }

        return false;
    }
    
    /**
     * Gibt eine Liste mit allen direkt untergeordneten Subproperties-Objekten zurück.
     * 
     * @return  Liste aller untergeordneten Subproperties-Objekte
     */    
    public List getNodes()
    {
        // Returns the internal list itself. Changes made by the caller alter the tree.
        return m_subPropertyList;
    }
    
    /**
     * Löscht dieses Subproperties-Objekt als auch alle
     * untergeordneten Subproperties-Objekte unwiderruflich.
     */
    public void remove()
    {
        // Values are cleared first, then the node detaches from its parent, then its children are
        // removed.
        super.clear();
        
        if( m_parent != null )
        {
            m_parent.m_subPropertyList.remove( this );
            m_parent = null;
        }
        
        // Iterates backwards because each child's remove() deletes itself from this very list,
        // which shrinks it during the loop.
        for( int i = m_subPropertyList.size()-1;i >= 0;i-- )
        {
            DefaultProperties subProperty = (DefaultProperties)m_subPropertyList.get( i );
            subProperty.remove();
        }
    }
    
    /**
     * Überprüft ob ein bestimmtes Subproperties-Objekt existiert.
     * Als Trennzeichen für hierarchische Strukturen wird <code>/,\</code> verwendet.
     * 
     * @param aPropertyNames Pfad zu einem Subproperties-Objekt
     * @return  <code>true</code>, wenn ein entsprechendes Subproperties-Objekt existiert;
     *          sonst <code>false</code>
     */
    public boolean exists( String aPropertyNames )
    {
        return exists( aPropertyNames, DEFAULT_SEPARATOR_CHARS );
    }

    /**
     * Überprüft ob ein bestimmtes Subproperties-Objekt existiert.
     * @param aPropertyNames Pfad zu einem Subproperties-Objekt
     * @param aSeparatorChars Zeichen für die Trennung von hierarchischen Strukturen
     * @return  <code>true</code>, wenn ein entsprechendes Subproperties-Objekt existiert;
     *          sonst <code>false</code>
     */
    public boolean exists( String aPropertyNames, String aSeparatorChars )
    {
        // A null path, or one made only of separators such as "//", counts as this node and
        // returns true.
        if( aPropertyNames == null )
        {
            return true;
        }
        
        StringTokenizer tokenizer = null;
        String firstPropertyName;

        // With null separators the whole string is one child name and is never split.
        if( aSeparatorChars == null )
        {
            firstPropertyName = aPropertyNames;
        }
        else
        {
            tokenizer = new StringTokenizer( aPropertyNames, aSeparatorChars );
            
            if( !tokenizer.hasMoreTokens() )
            {
                return true;
            }
           
            firstPropertyName = tokenizer.nextToken();
        }
        
        Iterator iter = m_subPropertyList.iterator();
        while( iter.hasNext() )
        {
            DefaultProperties subProperty = (DefaultProperties)iter.next();

            // Names are compared exactly and case-sensitively; the first matching child wins.
            if( subProperty.getName().equals( firstPropertyName ) )
            {
                if( tokenizer != null && tokenizer.hasMoreTokens() )
                {
                    // Drops the first name and one separator, e.g. "a/b/c" becomes "b/c". Deeper
                    // levels split on the same separators.
                    return subProperty.exists( aPropertyNames.substring( aPropertyNames.indexOf( firstPropertyName ) + firstPropertyName.length() + 1 ), aSeparatorChars );
                }
                return true;
            }
        }
        
        return false;
    }
    

    /**
     * Überprüft ob dieses Properties-Objekt keine Eigenschaften enthält.
     * 
     * @return <code>true</code>, wenn dieses Properties-Objekt keine Eigenschaften enthält;
     *  sonst <code>false</code>
     */
    @Override
    public boolean isEmpty()
    {
        // Entries with a null value do not count. A node whose children are all empty is itself
        // empty.
        for( Iterator iter = super.values().iterator(); iter.hasNext();)
        {//es ist eine Eigenschaft belegt
            if( iter.next() != null )
            {
                return false;
            }
        }
        //kein standard Property da
        for( Iterator iter = m_subPropertyList.iterator(); iter.hasNext();)
        {//für alle subproperties
            DefaultProperties subProperty = (DefaultProperties)iter.next();
            //nicht empty, dann properties besitzen eine Eigenschaft
            if( !subProperty.isEmpty() )
            {
                return false;
            }
        }
        //properties besitzen keine Eigenschaft
        return true;
    }
    
    /**
     * Gibt das übergeordnete Subproperties-Objekt zurück.
     * @return das übergeordnete Subproperties-Objekt
     */
    public DefaultProperties getParent()
    {
        return m_parent;
    }

    /**
     * Gibt den Namen des Subproperties-Objekts zurück.
     * @return Der Name dieses Subproperties-Objekts
     */
    public String getName()
    {
        return m_name;
    }
    
    /**
     * Fordert ein bestimmtes Subproperties-Objekt an.
     * Ist das Subproperties-Objektes noch nicht definiert, wird es vorher in der
     * gesamten Hierarchie angelegt.
     * 
     * @param aPropertyNames Pfad zu einem Subproperties-Objekt
     * @return Assoziiertes Subproperties
     */
    public IProperties getProperties( String aPropertyNames )
    {
        return getProperties(aPropertyNames, DEFAULT_SEPARATOR_CHARS );
    }
    
    /**
     * Fordert ein bestimmtes Subproperties-Objekt an.
     * Ist das Subproperties-Objektes noch nicht definiert, wird es vorher in der
     * gesamten Hierarchie angelegt.
     * 
     * @param aPropertyNames Pfad zu einem Subproperties-Objekt
     * @param aSeparatorChars Die Zeichen für die Trennung von hierarchischen Strukturen
     * @return Assoziiertes Subproperties
     */
    public IProperties getProperties( String aPropertyNames, String aSeparatorChars )
    {
        // A null path, or one made only of separators, returns this node.
        if( aPropertyNames == null )
        {
            return this;
        }
        
        StringTokenizer tokenizer = null;
        String firstPropertyName;

        // putAll passes null separators so that child names containing "/" or "\" are treated as a
        // single level.
        if( aSeparatorChars == null )
        {
            firstPropertyName = aPropertyNames;
        }
        else
        {
            tokenizer = new StringTokenizer( aPropertyNames, aSeparatorChars );
            
            if( !tokenizer.hasMoreTokens() )
            {
                return this;
            }
           
            firstPropertyName = tokenizer.nextToken();
        }
        
        Iterator iter = m_subPropertyList.iterator();
        while( iter.hasNext() )
        {
            DefaultProperties subProperty = (DefaultProperties)iter.next();

            if( subProperty.getName().equals( firstPropertyName ) )
            {
                if( tokenizer != null && tokenizer.hasMoreTokens() )
                {
                    // Same stripping as in exists: "a/b/c" continues with "b/c" on the child "a".
                    return subProperty.getProperties( aPropertyNames.substring( aPropertyNames.indexOf( firstPropertyName ) + firstPropertyName.length() + 1 ), aSeparatorChars );
                }
                return subProperty;
            }
        }
        
        // Missing levels are created and appended. This method therefore never returns null, but
        // it changes the tree even when used only to read.
        DefaultProperties prop = new DefaultProperties( firstPropertyName, this );
        m_subPropertyList.add( prop );

        if( tokenizer != null && tokenizer.hasMoreTokens() )
        {
            return prop.getProperties( aPropertyNames.substring( aPropertyNames.indexOf( firstPropertyName ) + firstPropertyName.length() + 1 ), aSeparatorChars );
        }
        return prop;    
    }
    
    /**
     * Gibt die Namen aller untergeordneten Subproperties-Objekte zurück.
     * 
     * @return  Namen aller untergeordneten Subproperties-Objekte
     */
    public String[] getChildrenNames()
    {
        // Names come out in the order the children were created.
        String[] names = new String[m_subPropertyList.size()];
        
        for( int i = 0;i < m_subPropertyList.size();i++ )
        {
            names[i] = ( (DefaultProperties)m_subPropertyList.get( i ) ).getName();
        }
        return names;
    }
    
    /**
     * Die Standardeigenschaft wird über den Namen angefordert.
     * Handelt es sich nicht um eine Standardeigenschaft, wird der Defaultwert zurückgegeben.
     * Handelt es sich um eine Liste-wert, wird der erste Wert der Liste zurückgegeben
     *
     * @param aPropName Der Schlüssel
     * @param aDefaultValue  Der Standardwert
     * @return Der Wert der Eigenschaft oder, bei ungültigem Namen, der Defaultwert.
     */
    public String get( String aPropName, String aDefaultValue )
    {
        // For list values only the first element is returned; an empty list yields the default.
        if( super.containsKey( aPropName ) )
        {
            Object value;

            value = super.get( aPropName );  

            if( value instanceof List )
            {
                Iterator iter = ( (List)value ).iterator();
                
                value = iter.hasNext() ? iter.next() : null;
            }            
            
            // A stored null, or a list whose first element is null, yields the default.
            if( value != null )
            {
                return value.toString();
            }
        }
        
        return aDefaultValue;
    }
    
        
    /**
   * Gibt die Eigenschaft des Defaultfeldes zurück, wobei eine Wertuntersuchung stattfindet.
   * Handelt es sich nicht um eine Standardeigenschaft, wird aDefaultValue zurückgegeben.
   * Keiner der Werte {true,1,yes,false,0,no} führt zur Rückgabe von aDefaultValue.
   *
   * @param aPropName Der Schlüssel
   * @param aDefaultValue Der Anfangswert
   * @return Boolean, der Wert dieser Eigenschaft
   */
  public boolean getBoolean(String aPropName, boolean aDefaultValue)
  {
    // Only the exact lowercase strings listed below are recognised. "TRUE", "Yes" or a Boolean
    // object fall back to the default.
    if(super.containsKey(aPropName))
    {
        Object value = super.get( aPropName );

        if( value instanceof List )
        {
            Iterator iter = ( (List)value ).iterator();
            value = iter.hasNext() ? iter.next() : null;
        }

      if(value != null)
      {
        if("true".equals(value) || "1".equals(value) || "yes".equals(value))
        {
            return true;
        }
        else if("false".equals(value) || "0".equals(value) || "no".equals(value))
        {
            return false;
        }
      }
    }
    
    return aDefaultValue;
  }  
        
    /**
    * Gibt die Eigenschaft des Defaultfeldes als Integer zurück.
    * Handelt es sich nicht um eine Standardeigenschaft, wird der Defaultwert zurückgegeben.
    *
    * @param aPropName Der Schlüssel
    * @param aDefaultValue Der Anfangswert zur Defaultbelegung.
    * @return Der Wert des Standardfeldes.
    */
    public int getInt(String aPropName, int aDefaultValue)
    {
        if( super.containsKey( aPropName ) )
        {
            Object value = super.get( aPropName );

            if( value instanceof List )
            {
                Iterator iter = ( (List)value ).iterator();

                value = iter.hasNext() ? iter.next() : null;
            }
            if(value != null)
            {    
                // A value that is not a number throws NumberFormatException instead of returning
                // the default.
                return Integer.parseInt( value.toString() );
            }
        }
        
        return aDefaultValue;
    }
    
    /**
    * Gibt die Eigenschaft des Defaultfeldes als Liste zurück.
    * Existiert der Schlüssel nicht, wird der Defaultwert zurückgegeben.
    * Handelt es sich um einen reinen Stringwert, wird ein Objekt vom Type List
    * erzeugt und zurückgegeben, in welchem der Wert als erstes Element steht.
    *
    * @param aPropName Der Schlüssel.
    * @param aDefaultValue Der Anfangswert zur Defaultbelegung.
    * @return Der Wert des Standardfeldes.
    */
    public List getList(String aPropName, List aDefaultValue)
    {
        if( super.containsKey( aPropName ) )
        {
            // The one-argument get is HashMap.get, so this is the raw stored value. A stored list
            // is returned itself, not copied. A value that is neither a List nor a String throws
            // ClassCastException.
            Object value = get( aPropName );
            List list = new ArrayList();
            if( value instanceof List )
            {
                return (List)value;
            }
            list.add( (String)value );
            return list;
        }
        return aDefaultValue;
    }
    
    /**
    * Fügt eine Eigenschaft ein.
    *
    * @param aKey   Der Schlüssel
    * @param aValue Der Wert
    */
    public void put(String aKey, String aValue)
    {
        // A null value removes the key, so this method never stores null.
        if(aValue != null)
        {
            super.put(aKey, aValue);
        }
        else
        {
            super.remove( aKey );
        }
    }
    
    /**
    * Fügt eine Eigenschaft ein, welche vom boolschen Typ ist.
    * <code>DefaultProperties</code> besitzt für nähere Typisierung die Methoden
    * <code>getInt(...)</code> und
    * <code>getList(...)</code>.
    * @param aKey          Das Schlüsselwort der Eigenschaft
    * @param aValue        Der Wert
    */
    public void putBoolean(String aKey, boolean aValue)
    {
        // Stored as "true" or "false", which getBoolean recognises.
        super.put(aKey, new Boolean(aValue).toString());
    }
    
    /**
    * Fügt eine Eigenschaft ein, welche vom Integertype ist.
    *
    * @param aKey Das Schlüsselwort der Eigenschaft
    * @param aValue Der Wert
    */
    public void putInt(String aKey, int aValue)
    {
        // Stored as a decimal string, e.g. 42 becomes "42", which getInt parses back.
        super.put(aKey, new Integer(aValue).toString());
    }
    
    
    /**
    * Fügt eine Liste als Value ein.
    *
    * @param aKey Das Schlüsselwort.
    * @param aList Die Liste an Values
    */
    public void putList(String aKey, List aList)
    {
        if(aList != null)
        {
            // A new list of strings is stored. Later changes to aList do not affect it, and null
            // elements are kept as null.
            List list = new ArrayList();
            Iterator iter = aList.iterator();
            while(iter.hasNext())
            {
                Object obj = iter.next();
                if(obj != null)
                {
                    list.add(obj.toString());
                }
                else
                {
                    list.add( null );
                }
            }
            super.put(aKey, list);
        }
        else
        {
            super.remove(aKey);
        }
    }    
    
    /**
     * Löscht eine Eigenschaft.
     * @param aKey Das Schlüsselwort.
     */
    public void remove(String aKey)
    {
        super.remove(aKey);
    }
    
    /**
     * Überprüft ob eine bestimmte Eigenschaft existiert.
     * 
     * @param aKey Der gesuchte Schlüssel.
     * @return <code>true</code>, wenn eine entsprechende Eigenschaft existiert;
     *         sonst <code>false</code>
     */
    public boolean containsKey(String aKey)
    {
        return super.containsKey(aKey);
    }
    
    /**
     * Gibt alle Werte als Collection zurück.
     * @return Alle Eigenschaftswerte
     */
    public Collection listValues()
    {
        return super.values();
    }
    
    /**
     * Gibt alle Schlüssel als Collection zurück.
     * @return Gibt eine Liste mit allen vorhandenen Schlüsseln zurück.
     */
    public Collection listKeys()
    {
        return super.keySet();
    }
    
    /**
     * Fügt die Werte aller Eigenschaften von einem anderen Properties-Objekt
     * zu diesem Properties-Objekt hinzu.
     * Folglich werden alle assoziierten Subproperties-Objekte ebenfalls hinzugefügt.
     * @param aProperties Ein IProperties-Objekt.
     */
    public void putAll(IProperties aProperties)
    {
        if(aProperties != null)
        {        
            if(aProperties instanceof DefaultProperties)
            {
                // Direct map copy: existing keys are overwritten, and list values end up shared
                // with the source.
                super.putAll( (DefaultProperties)aProperties );
            }
            else
            {
                Collection keys = aProperties.listKeys();
                Iterator iter = keys.iterator();
                List values;
                while(iter.hasNext())
                {
                    String key = (String)iter.next();
                    // Multi-valued keys are stored as lists and single values as plain strings.
                    // Keys with an empty list are skipped; a key without a list is a plain value.
                    if( ( values = aProperties.getList( key, null ) ) != null &&
                        values.size() > 1 )
                    {
                        putList( key, values );
                    }
                    else if(values == null || values.size() == 1)
                    {
                        put( key, aProperties.get( key, null ) );
                    }
                }
            }
            String[] childrenNames;
            if( ( childrenNames = aProperties.getChildrenNames() ) != null )
            {
                for( int i = 0;i < childrenNames.length;i++ )
                {
                    // Null separators keep each child name whole. A missing child is created here,
                    // then merged recursively.
                    IProperties properties = getProperties( childrenNames[i], null );
                    properties.putAll( aProperties.getProperties( childrenNames[i], null ) );
                }
            }
        }
    }
    
    /**
     * Gibt dieses Objekt selbst als <code>HashMap</code> zurück.
     * @return Ein HashMap
     */
	public HashMap toHashMap() {
		// Returns this object, not a copy, so changes write through.
		return this;
	}
}
