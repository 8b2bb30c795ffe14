/*
 * Describes a device's memory as four fixed partitions that are built on first request and then
 * cached, and lets callers fetch all of them or only those of chosen types.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.resource.ResourceBundleFactory;

public final class DeviceMemoryLayout
  implements FileSystem
{
  public BuildTaskList device;
  private List layouts;

  public DeviceMemoryLayout(BuildTaskList device)
  {
    ResourceBundleFactory.getResourceBundle("velsato.framework.comm.device.bft4");
    this.device = device;
  }

  public final List getPartitions()
  {
    return getPartitions(null);
  }

  public final List getPartitions(List partitionTypes)
  {
    // If any partition fails to build, the stack trace is printed and the cache is cleared so the
    // next call tries again; this caller gets null.
    if (this.layouts == null) {
      try
      {
        this.layouts = new ArrayList(4);
        this.layouts.add(new PartitionAdapter(this, PartitionType.BOOT, MemorySize.ONE_MB));
        this.layouts.add(new PartitionAdapter(this, PartitionType.OS, MemorySize.ONE_MB));
        this.layouts.add(new PartitionAdapter(this, PartitionType.APPLICATION, MemorySize.FOUR_MB));
        this.layouts.add(new PartitionAdapter(this, PartitionType.ROMFS, MemorySize.TWO_MB));
      }
      catch (DeviceException e) {
        DeviceException ex = e;
        e.printStackTrace();
        this.layouts = null;
        return null;
      }
      catch (PartitionFullException e) {
        PartitionFullException ex = e;
        e.printStackTrace();
        this.layouts = null;
        return null;
      }
    }

    // A filter gets a fresh list, in BOOT, OS, APPLICATION, ROMFS order, holding only the matching
    // types, or empty if none match. Without a filter the cached list itself is returned, so
    // changes to it affect later calls.
    if (partitionTypes != null) {
      List partitions = new ArrayList();
      Iterator iter = this.layouts.iterator();
      while (iter.hasNext()) {
        Partition part = (Partition)iter.next();
        if (partitionTypes.contains(part.getType()))
          partitions.add(part);
      }
      return partitions;
    }
    return this.layouts;
  }

  public final Device2 getProvider() {
    return this.device;
  }
}
