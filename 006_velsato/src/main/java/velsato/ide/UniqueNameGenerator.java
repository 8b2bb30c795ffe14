package velsato.ide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Generates unique names for components in the IDE.
 */
public final class UniqueNameGenerator {
	
	/** Stores counters at currently used identifier bases */ 
	private Hashtable counters = new Hashtable();
	
	/** Stores values associated with the names they are bound to */ 
	private Hashtable values = new Hashtable();
	
	
	/**
	 * Gets the next name for the given prefix, built from the prefix and the
	 * lowest free running number.
	 *
	 * @param prefix The prefix to append the running number 
	 * 				to, to create the resulting unique name string. 
	 * @return The unique name for the given name
	 */	
	public final String nextName(String prefix) {

		// prepare the fix part of the result
		String basename = "" + prefix;
		// The result is "<prefix>_<n>"; a null prefix becomes the text "null".
		prefix = basename + "_";

		// prepare the suffix part of the result by appending
		// the next running number to the name
		String namesuffix;

		// fetch the number series for the base name given, in case there is
		// one for calculating the next number in the series
		List sequence;
		// counters holds the free numbers per base name, and the first one is used, e.g. list [2,
		// 4] gives "led_2" and no list gives "led_0". Nothing is reserved here: unless the caller
		// registers the name, the same name comes back next time.
		if ((sequence = (List)counters.get(basename)) != null && !sequence.isEmpty()) {
			
			// fetch the lowest free running number
			namesuffix = Integer.toString(((Integer)sequence.get(0)).intValue());
		} 
		
		else {
			
			// initialize the suffix part with a zero			
			namesuffix = "0";			
		}
		
		// the unique for the given base name is returned
		return prefix + namesuffix;
	}
	
    /**
     * Get a unique name for the given name. The given name will result in the
     * the given name if it is unique within the scope.
     *
     * @param name The name to get a unique name for
     * @return The unique name for the given name
     */	
    public final String uniqueName(String name) {
        
        // cope with a null value as name
        if(name == null) {
        	// Mapped to "" because Hashtable throws NullPointerException for a null key.
        	name = ""; 
        }
        
        // position of the separator before a running number
        int base = name.lastIndexOf("_");

        // check that the part after the last underscore is a number
        if(base >= -1) {
            try {
            	
                // A suffix that does not parse as an int, e.g. "led_" or "led_x", makes the name
                // count as unnumbered. Without an underscore base is -1, so that also ends up
                // unnumbered.
                Integer.valueOf(name.substring(base + 1));
                
            } catch (Exception e) {
            	
                base = -1;
                
            }
        }
        
        // if there is no number included in the name, the name can be
        // returned if it is not already used. Otherwise the next free
        // number is appended to the given name. 
        if(base < 0) {
        	
            // A used plain name gets a numbered form, e.g. "led" becomes "led_0" when no "led"
            // series exists.
            if(values.get(name) != null)
            	// add the next free number after the fix name part
                return nextName(name);
            
            // the name is unique already, return it as is 
            return name;
        }
        
        // the name ends with a running number: if the name is already
        // used, a new name is created from its base
        Object value;
        // A used numbered name is renumbered from its base, e.g. "led_3" becomes "led_" plus the
        // lowest free number.
        if((value = values.get(name)) != null) {
            // ...and fetch a new name for the given name.
            return nextName(name.substring(0, base));
        }
        
        // easy: just return the name as it is. 
        return name;
    }
    
    
    /**
     * Mark an identifier as used and map it to the provided object. A
     * registered identifier can be fetched from this name generator later.
     * 
     * @param object The object to map to the given identifier. If this
     * 					parameter is <code>null</code> the name is not registered.
     * @param identifier The identifier to mark as used. No registration is 
     * 					possible with this parameter set to <code>null</code>
     */			
	public final void register(Object object, String identifier) {

		// perform no action, if one of the references is not set...
		if ( (object == null) || (identifier == null) )
			return;

		// it is now legal to store it in the name table
		values.put(identifier, object);
		
		// position of the separator before a running number
		int base = identifier.lastIndexOf("_");
		
        // check that the part after the last underscore is a number
        if(base >= -1) {
            try {
            	
                Integer.valueOf(identifier.substring(base + 1));
                
            } catch (Exception e) {
            	
                base = -1;
                
            }
        }

        // if the base does not seem to be correct, leave it for this time
		if (base < 0)
			return;  		
		
		// set the left part String of the given identifier string as the base
		String basename = identifier.substring(0, base);

		// extract the running number from the string
		int number = Integer.valueOf( identifier.substring(base + 1) );

		// get the list of free suffixes for this basename
		List runningNumbers;
		// A new series starts as [0]. The last entry is always one past the highest registered
		// number; earlier entries are free gaps.
		if ((runningNumbers = (List) counters.get(basename)) == null) {
			
			runningNumbers = new ArrayList();
			counters.put(basename, runningNumbers);
			runningNumbers.add(new Integer(0));
		}
		
		// fetch the last suffix of the series
		int lowestUsedNumber = ((Integer)runningNumbers.get(runningNumbers.size()-1)).intValue();

		// Example: registering led_0, led_1 and led_5 gives [2, 3, 4, 6]; registering led_3 then
		// removes 3, leaving [2, 4, 6].
		if (number < lowestUsedNumber) {
			// the number is no longer free
			runningNumbers.remove(new Integer(number));
		} else if (number == lowestUsedNumber) {
			// increase the number running in this series
			runningNumbers.remove(new Integer(lowestUsedNumber));
			// The int argument autoboxes to Integer, so it matches the stored values.
			if (!runningNumbers.contains(lowestUsedNumber+1))
				runningNumbers.add(new Integer(lowestUsedNumber + 1));
		} else {
			// add all previously unused sufix indexes to the list
			for (int i = lowestUsedNumber + 1; i < number; i++)
				if (!runningNumbers.contains(i))
					runningNumbers.add(new Integer(i));
			if (!runningNumbers.contains(number + 1))
				runningNumbers.add(new Integer(number + 1));
		}


	}
	

	/**
	 * Mark an identifyer as obsolete. After this, the identifyer can be reused
	 * when generating new unique names for objects.
	 * 
	 * @param identifyer The identifyer to unmark as used
	 */			
	public final void unregister(String identifyer) {
		
		// Null identifiers are ignored.
		if(identifyer == null)
			return;
		
		// remove the object being mapped to the identifyer
		values.remove(identifyer);
		
		// if this list of names stored contains no more entries, create a new
		// one
		if(values.isEmpty())
			values = new Hashtable();
		
		// position of the separator before a running number
		int base = identifyer.lastIndexOf("_");

        // check that the part after the last underscore is a number
        if(base >= -1) {
            try {
            	
                Integer.valueOf(identifyer.substring(base + 1));
                
            } catch (Exception e) {
            	
                base = -1;
                
            }
        }

        // if the base does not seem to be correct, leave it for this time
		if (base < 0)
			return;  		
		
		// set the left part String of the given identifier string as the base
		String basename = identifyer.substring(0, base);

		// extract the running number from the string
		int number = Integer.valueOf( identifyer.substring(base + 1) );

		// get the list of free suffixes for this basename
		List runningNumbers;
		// A base that was never registered has no series; only the value mapping is removed.
		if ((runningNumbers = (List)counters.get(basename)) == null) {
			// nothing to delete here
			return;
		}
		
		// fetch the last suffix of the series
		int lowestUsedNumber = ((Integer)runningNumbers.get(runningNumbers.size() - 1)).intValue();

		// A number below the highest used one becomes free again; sorting keeps the lowest free
		// number first for nextName.
		if (number < lowestUsedNumber - 1) {
			// this is not the largest number used so for in this series
			if (!runningNumbers.contains(number)) {
				// the number is free again
				runningNumbers.add(new Integer(number));
				Collections.sort(runningNumbers);
			}
		} else if (number == lowestUsedNumber - 1) {
			// we have eliminted the current largest number
			runningNumbers.remove(new Integer(lowestUsedNumber));
			if (!runningNumbers.contains(number))
				runningNumbers.add(new Integer(number));
			// Walks down, dropping the top entry while the number below is free too. E.g. [2, 4,
			// 6] after unregistering led_5 becomes [2, 4, 5], then 5 is dropped because 4 is free,
			// leaving [2, 4].
			number--;
			// eliminate the gaps of numbers not in use ...
			while (number >= -1 && runningNumbers.contains(number)) {
				// ... in this step until a number is found which is in use
				runningNumbers.remove(new Integer(number+1));
				number--;
			}
			if (runningNumbers.isEmpty()) {
				// this basename has no more numbers in use
				counters.remove(basename);
				// this list of basenames stored contains no more entries, create a new
				// one
				if (counters.isEmpty())
					counters = new Hashtable();
			}
		}

	}
    

	/**
	 * Reset the name generator to a state, with which it was initialized
	 */			    
    public final void reset() {
        // Drops all names and number series.
        counters = new Hashtable();
        values = new Hashtable();
    }

    /**
     * Lookup a certain object using an identifier.
     * 
     * @param identifier The identifier for the object to look for
     * @return The object found or <code>null</code> if the identifier was
     * 					not bound to an object
     */			    
    public final Object lookup(final String identifier) {
    	
        // A null identifier makes Hashtable throw NullPointerException.
        return values.get(identifier);
        
    }

}
