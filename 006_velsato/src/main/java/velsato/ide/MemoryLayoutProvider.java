/*
 * Lazily builds and caches a fixed memory layout of four partitions for one device, then returns
 * either the whole layout or only the partitions whose node appears in a caller-supplied list. The
 * cache is filled on the first call to either getPartitions method and reused afterwards.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.ValidationException;
import velsato.util.resource.ResourceBundleFactory;

/**
 * @see FileSystem
 *
 */
public final class MemoryLayoutProvider implements FileSystem
{
    // Gerät, zu dem dieses Speicherlayout gehört
    public BftDevice device;

    // Zwischengespeicherte Partitionen
    private List memoryAreas;

    // Konstruktor
    public MemoryLayoutProvider(BftDevice device) 
    {
        ResourceBundleFactory.getResourceBundle( "velsato.framework.comm.device.bft3" );
        this.device = device;
    }
    
    // Liefert alle Partitionen
    public final List getPartitions()
    {
        return getPartitions( null );
    }

    // Liefert die Partitionen, deren Knoten in aNodes enthalten sind; ohne aNodes alle
    public final List getPartitions(List aNodes)
    {
        if(memoryAreas == null)
        {
            try
            {
                // The cache is assigned only after all four partitions are built, so a constructor
                // failure leaves it null and the next call tries again.
                List areas = new ArrayList(4);
                
                areas.add( new Partition( this, PartitionType.BOOT, MemorySize.ONE_MB ) );
                areas.add( new Partition( this, PartitionType.OS, MemorySize.ONE_MB ) );
                areas.add( new Partition( this, PartitionType.APPLICATION, MemorySize.FOUR_MB ) );
                areas.add( new Partition( this, PartitionType.ROMFS, MemorySize.TWO_MB ) );
                memoryAreas = areas;
            }
            
            catch(DeviceException ex)
            {
                ex.printStackTrace();
                // On failure the caller gets null rather than a list.
                return null;
            }
            catch(ValidationException ve)
            {
                ve.printStackTrace();
                return null;
            }
        }
        // Order follows the layout (boot, OS, application, ROMFS); an empty aNodes gives an empty
        // result.
        if(aNodes != null)
        {
            List result = new ArrayList();
            Iterator iter = memoryAreas.iterator();
            while(iter.hasNext())
            {
                ProjectSession area = (ProjectSession)iter.next();
                if(aNodes.contains(area.getNode()))
                {
                    result.add(area);
                }
            }
            return result;
        }
        // Returns the cached list itself, so callers share and can alter it.
        return memoryAreas;
    }
    
    // Liefert das Gerät
    public final Device getProvider()
    {
        return device;
    }
}
