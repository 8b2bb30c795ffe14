/*
 * Declares one action that takes no arguments and returns nothing.
 */
package velsato.ide;

public interface Callback {
   void invoke();
}
