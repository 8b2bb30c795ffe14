/*
 * Holds NativeMethodDescriptor entries and finds one by a linear scan for a given MethodInfo.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;

public final class NativeMethodMapping {
    private ArrayList entries;

    public NativeMethodMapping() {
        entries = new ArrayList();
    }

    public final NativeMethodDescriptor findEntry(MethodInfo ref) {
        for (Iterator i = entries.iterator(); i.hasNext();) {
            NativeMethodDescriptor entry;
            // Compares by identity (==), not equals, so only the very same MethodInfo object
            // matches. The first match wins; null means no match.
            if (((entry = (NativeMethodDescriptor) i.next()).ref == ref)) {
                return entry;
            }
        }
        return null;
    }
}
