package velsato.ide;

/**
 * Device of the BFT3 and BFT4 protocols (DeviceFinder), providing the tool tasks.
 *
 */
public class BftDevice extends Device {

    @Override
    public final void addStartTasks() {

        // Add memory layout provider
        tasks.add(new MemoryLayoutProvider(this));
    }

    /**
     * The view tasks depend on the kind of current device. A device that is neither a FilePort nor
     * an EthernetPort gets no view tasks.
     */
    @Override
    public final void addConnectionTasks() {

        // Check for no current device
        if (port == null) {

            // Add block buffer
            tasks.add(new BlockBuffer());

            // Add firmware uploader without a target device
            tasks.add(new TftpFirmwareUploader(this, null));

            // Add profile settings viewer/editor task
            tasks.add(new ProfileSettings(this));

        } else if (port instanceof FilePort) {

            // Add device properties viewer/editor
            tasks.add(new DeviceProperties(this));

            // Flash access works directly on the device, cast to FilePort.
            tasks.add(new FlashMemoryAccess((FilePort) port));

        } else if (port instanceof EthernetPort) {

            tasks.add(new UrlDownloader(this));
            tasks.add(new TftpTransfer((EthernetPort) port));
            tasks.add(new TftpFirmwareUploader(this, (EthernetPort) port));
            tasks.add(new HttpDevicePropertyStore(this));
            tasks.add(new HttpSyslogReader(this));
            tasks.add(new DriveContentReader(this));
        }
    }
}
