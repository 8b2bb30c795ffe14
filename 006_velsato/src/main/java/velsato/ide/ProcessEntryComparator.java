/*
 * Orders ProcessEntry objects by name with String.compareTo, so the ordering is case-sensitive; a
 * null name or an argument of another type throws.
 */
package velsato.ide;

import java.util.Comparator;

/**
 * Compares ProcessEntry objects by name
 */
public final class ProcessEntryComparator implements Comparator {
  private static int compareEntries(ProcessEntry entry1, ProcessEntry entry2) {
    return entry1.name.compareTo(entry2.name);
  }

  public final int compare(Object object1, Object object2) {
    return compareEntries((ProcessEntry) object1, (ProcessEntry) object2);
  }
}
