package velsato.ide;

import java.util.HashMap;

/**
 * Sends single-key commands to the device.
 */
public final class CommandKeyHandler implements IMethodInvoker
{
    /** The device communicator. */
    private DeviceCommunicator engine;
    
    private TargetDevice context;

    /**
     * Create a new handler object.
     * @param context The device context (to open the port).
     * @param settings Additional communication settings.
     */
    public CommandKeyHandler (final Device context, final SerialPortSettings settings)
    {
        // The target device from the context becomes the communicator's connection, so every
        // command goes to that device.
        this.context = context.getPort ();

        this.engine = new DeviceCommunicator (settings);
        this.engine.connection = this.context;
    }


    /**
     * Recognized commands. The mapping is assigned as follows:
     * <ul>
     * <li> reset -> key @
     * <li> quit -> key q
     * <li> clear -> key c
     * </ul>
     */
    private static HashMap commandKeys;


    /**
     * Initialize the map for the recognized commands.
     */
    static {
        commandKeys = new HashMap ();

        commandKeys.put ("reset", new Character ((char) 64));
        commandKeys.put ("quit",  new Character ((char) 113));
        commandKeys.put ("clear", new Character ((char) 99));
    }


    /**
     * Invoke a command on the device. The single valid commands that can be
     * invoked are those recognized in the map of commands, that is "reset",
     * "quit", and "clear".
     * @param command The command to invoke.
     * @param parameters No parameters are required: The parameters are ignored.
     */
    public final void invoke (String command, String[] parameters)
    throws DeviceException
    {
        // A null or unknown command finds no key and leads to the exception below; parameters are
        // never read.
        Character key = (Character) commandKeys.get (command);

        // Test for single key strokes.
        if (key != null) {
            // Locking on engine keeps open, wait, write and close of parallel commands from
            // interleaving. Each command opens and closes the connection for a single byte.
            synchronized (this.engine) {
                this.engine.open ();
                try {
                    this.engine.waitReady ();
                    this.engine.writeByte (key.charValue ());
                } finally {
                    this.engine.close ();
                }
            }
        }

        // Throw an exception if the command is unknown.
        else {
            throw new DeviceException ("Unknown command: " + command);
        }
    }
}
