/*
 * Final Measure subclass that adds no members, so all of its behaviour comes from Measure.
 */
package velsato.tools.FontEdit;

public final class PlainMeasure extends Measure
{
}
