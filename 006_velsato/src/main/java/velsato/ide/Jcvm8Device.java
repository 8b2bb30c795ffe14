package velsato.ide;

/**
 * Adds the tasks of a player depending on the opened port.
 */
public class Jcvm8Device extends Device
{
  private static final SerialPortSettings defaultSettings = new SerialPortSettings(19200, 8, 1, 0, 0);
  /**
   * Same values as defaultSettings but a separate instance. USB ports use this one and serial
   * ports use defaultSettings, each shared by every Jcvm8Device.
   */
  private static final SerialPortSettings fallbackSettings = new SerialPortSettings(19200, 8, 1, 0, 0);

  /**
   * Adds the tasks needed at start.
   */
  @Override
  public void addStartTasks() {
    tasks.add(new Jcvm8FileSystem(this));
  }

  /**
   * Adds the tasks for the current port: no port, a local FilePort,
   * a USB port or a serial port.
   */
  @Override
  public final void addConnectionTasks()
  {
    // With no port, only profile settings and a block buffer are set up.
    if (port == null)
    {
      tasks.add(new ProfileSettings(this));
      tasks.add(new BlockBuffer());
    }
    else
    {
      // A port matching none of these types adds no connection tasks.
      if (port instanceof FilePort)
      {
        // This is a local connection.
        tasks.add(new DeviceProperties(this));
        tasks.add(new FlashMemoryAccess((FilePort)port));
      }
      else if (port instanceof UsbPort)
      {
        tasks.add(new SerialDeviceProperties(this, fallbackSettings));
        tasks.add(new CommandKeyHandler(this, fallbackSettings));
        // The cast requires the USB port to also be a StreamConnection, otherwise it throws
        // ClassCastException.
        tasks.add(new ProtocolConnection((StreamConnection) port, fallbackSettings));
      }
      else if (port instanceof RS232PortDevice)
      {
        tasks.add(new SerialDeviceProperties(this, defaultSettings));
        tasks.add(new CommandKeyHandler(this, defaultSettings));
        tasks.add(new ProtocolConnection((StreamConnection) port, defaultSettings));
      }
    }
  }
}
