/*
 * Maps names to objects and, for each base name (the text before a trailing _N number), keeps a
 * sorted list of suffix numbers not yet used. nextName and uniqueName use that list to propose
 * names such as base_2 that do not collide; register keeps the list up to date.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class IndexedNameRegistry {

	/**
	 * Maps a base name to its free Integer suffixes; the last entry is the one just above the
	 * highest suffix registered so far.
	 */
	private Hashtable indexTable = new Hashtable();
	
	/**
	 * Maps a full name to its registered object; getValue reads it and uniqueName tests it for
	 * collisions.
	 */
	private Hashtable valueTable = new Hashtable();

	/**
	 * Returns the base, an underscore and the first free suffix, or base_0 when the base has no
	 * list yet.
	 */
	public final String nextName(String name) {
		name = name + "";
		String s = name + "_";
		List li;
      	if( (li = (List) indexTable.get(name)) != null && !li.isEmpty())
      		return s + ((Integer)li.get(0)).intValue();

      	return s +  "0";
  	}

	/**
	 * A name without a numeric suffix is returned unchanged when unused, otherwise as base_N from
	 * nextName. If osc_2 is already registered and the free list for osc is [3], asking for osc_2
	 * gives osc_3.
	 */
	public final String uniqueName(String name) {
	int p;
		
		if(name == null) name = "";

		p = name.lastIndexOf("_");
		if(p >= -1) 
			try
			{
				Integer.valueOf(name.substring(p+1));
			}
			catch(Exception e) { p = -1; }
			
      	if(p < 0) {
        	if(valueTable.get(name) == null) return name;
        	else return nextName(name);
      	}
		
      	else {
        	Object val = valueTable.get(name);
        	if(val != null) return nextName( name.substring(0, p));
        	else return name;
      	}

    }
    
   	/**
   	 * A null item or name is ignored. Registering a_0, a_1 and then a_5 leaves the list for a as
   	 * [2, 3, 4, 6]; registering a_3 afterwards removes 3.
   	 */
   	public final void register(Object item, String name) {
    		int p;
    		int i;
    		String s;
    		List li;

      	if (item == null || name == null) return;
      	valueTable.put(name, item);
      
      	p = name.lastIndexOf("_");
		if(p >= -1) 
			try
			{
				Integer.valueOf(name.substring(p+1));
			}
			catch(Exception e) { p = -1; }

      	if (p < 0) return;

      	s  = name.substring(0, p);
      	i  = Integer.valueOf(name.substring(p+1));

      	if ((li = (List) indexTable.get(s)) == null) {
        	li  = new ArrayList();
        	indexTable.put(s, li);
        	li.add(Integer.valueOf(0));
      	}

      	int j = ((Integer)li.get(li.size()-1)).intValue();
      	if (i < j) {
        	li.remove(new Integer(i));
        	return;
      	}
      	else if (i == j) {
        	li.remove(new Integer(j));
        	if(!li.contains(j+1)) 
        		li.add(Integer.valueOf(j + 1));
      	}
      	else {
        	for (int k = j + 1; k < i; k++)
          		if(!li.contains(k)) li.add(Integer.valueOf(k));
          		
      		if(!li.contains(i+1)) li.add(Integer.valueOf(i+1));
      	}
    	}
    
    /**
     * Replaces both tables, dropping all names and free suffixes at once.
     */
    public final void clear() {
        indexTable   = new Hashtable();
        valueTable = new Hashtable();
    }
    
	public final Object getValue(String name) {
    	return valueTable.get(name);
   	}

}
