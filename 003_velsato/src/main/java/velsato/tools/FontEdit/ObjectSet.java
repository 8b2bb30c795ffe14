/*
 * ObjectCollection subclass adding no members of its own.
 */
package velsato.tools.FontEdit;

public final class ObjectSet extends ObjectCollection {
}
