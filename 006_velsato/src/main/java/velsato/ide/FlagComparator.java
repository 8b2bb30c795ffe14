/*
 * Orders ProcessEntry objects by the low 15 bits of accessFlags, ascending; the constructor
 * ignores its argument.
 */
package velsato.ide;

import java.util.Comparator;

public final class FlagComparator implements Comparator {
    public FlagComparator(final ArchiveContent archiveContent) {
    }

    private static int compareFlags(final ProcessEntry a, final ProcessEntry b) {
        // Masking with 0x7fff drops bit 15 and above, so 0x8001 and 0x0001 compare equal.
        if ((a.accessFlags & 0x7fff) < (b.accessFlags & 0x7fff)) {
            return -1;
        }
        if ((a.accessFlags & 0x7fff) > (b.accessFlags & 0x7fff)) {
            return 1;
        }
        return 0;
    }

    public final int compare(final Object a, final Object b) {
        return compareFlags((ProcessEntry) a, (ProcessEntry) b);
    }
}
