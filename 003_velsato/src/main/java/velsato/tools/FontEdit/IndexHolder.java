/*
 * Wraps a single mutable int, index, in an object.
 */
package velsato.tools.FontEdit;

public class IndexHolder {
    public int index;
}
