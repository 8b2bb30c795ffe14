package velsato.editor;

public interface DeviceChannel
{
    DataRecord getDescriptor()
        throws MessageException2;

    void open()
        throws MessageException2;

    EventListener getStatus();

    void close()
        throws MessageException2;

    boolean isOpen();

    int getAvailable()
        throws MessageException2;

    void write(byte[] data)
        throws MessageException2;

    void writeByte(int value)
        throws MessageException2;
}
