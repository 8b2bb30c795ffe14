/*
 * Maps a content type name to its singleton ContentHandler. It uses a binary search over a sorted
 * name table and a handler table in the same order.
 */
package velsato.tools.FontEdit;

import java.util.Arrays;

public final class FileTypeRegistry {
    private static final String[] typeNames;
    private static final ContentHandler[] typeHandlers;

    static {
        // must stay sorted for the binary search
        String[] name = new String[4];
        name[0] = "chart.netlist";
        name[1] = "component";
        name[2] = "java";
        name[3] = "simulation";
        typeNames = name;

        // Each handler index must match the index of its name in typeNames.
        ContentHandler[] handlers = new ContentHandler[4];
        handlers[0] = NetlistContentHandler.getInstance();
        handlers[1] = ComponentContentHandler.getInstance();
        handlers[2] = JavaContentHandler.getInstance();
        handlers[3] = SimulationContentHandler.getInstance();
        typeHandlers = handlers;
    }

    public static ContentHandler findType(String type) {
        if (type == null) {
            return null;
        }
        // Matching is exact and case-sensitive; a negative index means the name is not in the
        // table.
        int ix = Arrays.binarySearch(typeNames, type);
        if (ix < 0) {
            return null;
        }
        return typeHandlers[ix];
    }
}
