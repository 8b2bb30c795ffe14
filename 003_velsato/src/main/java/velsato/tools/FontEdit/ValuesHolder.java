/*
 * Measure subtype that adds a public float array, initially null.
 */
package velsato.tools.FontEdit;

public final class ValuesHolder extends Measure  {
    public float[] values;
}
