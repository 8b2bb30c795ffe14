package velsato.ide;

public final class IdeWindowRegistry {

    private static IdeWindowController controller;

    /**
     * Returns null until set has been called.
     */
    public static IdeWindowController get() {
        return controller;
    }

    public static void set( IdeWindowController controller ) {
        IdeWindowRegistry.controller = controller;
    }

}
