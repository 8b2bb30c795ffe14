/*
 * Declares an empty final class with no fields or methods.
 */
package velsato.tools.FontEdit;

public final class Placeholder {}
