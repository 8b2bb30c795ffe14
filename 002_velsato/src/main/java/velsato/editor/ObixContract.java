/*
 * Represents a contract as an ordered array of Uri parts whose space-separated text is its
 * identity, since equals and hashCode both compare toString. The string constructor splits on
 * spaces and keeps the given string as the cached text. The other constructors build that text
 * lazily on the first toString. DEFAULT holds the single "obix:obj" part that isPlainObject checks
 * for.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ObixContract {

    public static final ObixContract DEFAULT = new ObixContract("obix:obj");
    public Uri[] parts;
    /**
     * Once this is set, later changes to parts do not update it.
     */
    public String cachedString;

    /**
     * StringTokenizer skips empty tokens, so repeated spaces produce no empty Uri, and an empty
     * string yields zero parts.
     */
    private static Uri[] splitParts(String partsStr) {
        StringTokenizer t = new StringTokenizer(partsStr, " ");
        ArrayList acc = new ArrayList();

        while (t.hasMoreTokens()) {
            acc.add(new Uri(t.nextToken()));
        }

        return (Uri[]) acc.toArray(new Uri[acc.size()]);
    }

    public final int size() {
        return this.parts.length;
    }

    public final boolean isPlainObject() {
        boolean result = false;

        if (this.parts.length == 1) {

            if (this.parts[0].uri.equals("obix:obj")) {
                result = true;
            }
        }

        return result;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ObixContract)) {
            return false;
        }

        ObixContract c = (ObixContract) obj;

        return this.toString().equals(c.toString());
    }

    public final int hashCode() {
        return this.toString().hashCode();
    }

    public final String toString() {
        if (this.cachedString == null) {
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < this.parts.length; i++) {
                if (i > 0)
                    buf.append(' ');

                buf.append(this.parts[i].uri);
            }

            this.cachedString = buf.toString();
        }

        return this.cachedString;
    }

    /**
     * The raw string is kept as the text, so "a  b" with two spaces stays unequal to the array
     * form of "a" and "b".
     */
    public ObixContract(String partsStr) {
        this(splitParts(partsStr));
        this.cachedString = partsStr;
    }

    public ObixContract(String[] parts) {
        this.parts = new Uri[parts.length];

        for (int i = 0; i < parts.length; i++) {
            this.parts[i] = new Uri(parts[i]);
        }
    }

    public ObixContract(Uri[] parts) {
        this.parts = parts;
    }

}
