/*
 * Keeps recent message strings in one static list shared by all callers, capped at MAX_ENTRIES;
 * get, size and clear read or reset it.
 */
package velsato.system;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Syslog {
    private static final int MAX_ENTRIES = 100;

    private static List<String> syslog = new ArrayList<String>();

    public static String get(int index) throws IOException {
        return syslog.get(index);
    }

    public static void add(String msg) throws IOException {
        // At the cap, dropping index 0 first discards the oldest message, so index 0 stays the
        // oldest kept.
        if (syslog.size() >= MAX_ENTRIES) {
            syslog.remove(0);
        }
        syslog.add(msg);
    }

    public static void clear() throws IOException {
        syslog.clear();
    }

    public static int size() throws IOException {
        return syslog.size();
    }
}
