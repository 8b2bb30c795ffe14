package velsato.tools.FontEdit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * INTERNAL - Generates unique names.
 */
public final class UniqueNameGenerator
{
    /**
     * Maps a base name to its list of free numbers. The first entry is what nextName proposes.
     */
    private Hashtable counters = new Hashtable();

    /**
     * The Hashtable values is used to cache items with unique names.
     */
    private Hashtable values = new Hashtable();

    /**
     * Proposes base + "_" + the first free number without reserving it. For example, "led" with
     * list [1, 2, 4] gives "led_1", and an unknown base gives "led_0".
     */
    public final String nextName(final java.lang.String name)
    {
        String nextName;
        String value = "" + name;

        nextName = value + "_";
        List container = (List) counters.get(value);
        if (container == null || container.isEmpty())
        {
            nextName = nextName + "0";
        }
        else
        {
            int counter = ((Integer) container.get(0)).intValue();
            nextName = nextName + counter;
        }
        return nextName;
    }

    /**
     * A name not yet registered is returned unchanged, and null is treated as "". A registered
     * "led_3" gets a proposal for base "led", while a registered name with no numeric suffix uses
     * the whole name as base.
     */
    public final String uniqueName(java.lang.String uniqueName)
    {
        if (uniqueName == null)
        {
            uniqueName = "";
        }
        
        int position = uniqueName.lastIndexOf("_");
        if (position >= -1)
        {
            try
            {
                Object integerValue = Integer.valueOf(uniqueName.substring(position + 1));
            }
            catch (Exception e)
            {
                position = -1;
            }
        }

        if (position < 0)
        {
            if (values.get(uniqueName) == null)
            {
                return uniqueName;
            }
            else
            {
                return nextName(uniqueName);
            }
        }
        else
        {
            if (values.get(uniqueName) != null)
            {
                return nextName(uniqueName.substring(0, position));
            }
            else
            {
                return uniqueName;
            }
        }
    }

    /**
     * Stores object under id, replacing any earlier one. When id ends in "_" and an integer, the
     * base's free list is updated. Starting empty, "led_3" turns [0] into [0, 1, 2, 4], and a
     * later "led_0" leaves [1, 2, 4].
     */
    public final void register(final Object object, String id)
    {
        if (object != null && id != null)
        {
            // cache the object
            values.put(id, object);
            int position = id.lastIndexOf("_");
            if (position >= -1)
            {
                try
                {
                    Object integerValue = Integer.valueOf(id.substring(position + 1));
                }
                catch (Exception e)
                {
                    position = -1;
                }
            }

            // Cut the integer value from the object name
            if (position >= 0)
            {
                String base = id.substring(0, position);

                int desiredId = Integer.valueOf(id.substring(position + 1));
                List container = (List) counters.get(base);

                if (container == null)
                {
                    container = new ArrayList();
                    // The name is unique and is the first entry in the hashtable.
                    counters.put(base, container);
                    // The element 0 should alwy be used.
                    container.add(Integer.valueOf(0));
                }
                else
                {
                    // The item for this name already exists.
                }

                // The last number in the container list is the lowest number which is greater than all
                // numbers used with this name. 
                Integer lastId = (Integer) container.get(container.size() - 1);
                
                if (desiredId < lastId)
                {
                    // The number is already used, there is no need to reserve it further.
                    container.remove(new Integer(desiredId));
                }
                else if (desiredId == lastId)
                {
                    // The desired id is the last id used, it is not any longer needed.
                    container.remove(new Integer(lastId));
                    
                    // Add the number after the registered number to the list, if it is not already in the list.
                    if (!container.contains((lastId + 1)))
                    {
                        container.add(Integer.valueOf(lastId + 1));
                    }
                }
                else
                {
                    for (int k = lastId + 1; k < desiredId; k++)
                    {
                        if (!container.contains(k))
                        {
                            container.add(Integer.valueOf(k));
                        }
                    }

                    if (!container.contains((desiredId + 1)))
                    {
                        container.add(Integer.valueOf(desiredId + 1));
                    }
                }
            }
        }
    }

    /**
     * Removes all items from cache.
     */
    public final void clear()
    {
        // Forgets all registered objects and all free numbers.
        counters = new Hashtable();
        values = new Hashtable();
    }

    /**
     * Finds the object with the given uniqueName.
     */
    public final Object lookup(String uniqueName)
    {
        // Returns null for a name that was never registered.
        return values.get(uniqueName);
    }

}
