/*
 * A final class with no state; its only member is a no-argument constructor.
 */
package velsato.tools.PictureEdit;

public final class EmptyHolder {

    public EmptyHolder() {
        super();
    }
}
