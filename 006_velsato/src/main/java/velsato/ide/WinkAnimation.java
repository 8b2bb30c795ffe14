package velsato.ide;

public final class WinkAnimation extends DeviceNavigator.CommandAction {

    public final DeviceNavigator	navigator;

    public WinkAnimation( final DeviceNavigator navigator, String label, String[] command ) {
        // DeviceNavigator.CommandAction is an inner class of DeviceNavigator, hence the qualified super call.
        navigator.super(label, command);
        this.navigator = navigator;
    }

    @Override
    public final void run() {
        navigator.winkAction.setIcon("wink2.gif");
        super.run();
        try {
            // wink2.gif stays about 200 ms after the command; wink1.gif returns even if
            // interrupted.
            Thread.sleep(200);
        } catch (InterruptedException e) {/* ignore */}
        navigator.winkAction.setIcon("wink1.gif");
    }

}
