/*
 * Static holder for one shared Configuration; get returns null until set stores one.
 */
package velsato.ide;

public final class IdeWindowRegistry {

    private static Configuration controller;

    public static Configuration get() {
        return controller;
    }

    public static void set( Configuration controller ) {
        IdeWindowRegistry.controller = controller;
    }

}
