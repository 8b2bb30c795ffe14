/*
 * Empty final class declaring no fields, constructors or methods.
 */
package velsato.tools.FontEdit;

public final class Unused {
}
