/*
 * Contract for objects that report validity and read-only status and can be cloned.
 */
package velsato.ide;

public abstract interface Duplicable {

   public abstract boolean isValid();

   public abstract boolean isReadOnly();

   public abstract Object clone();
}
