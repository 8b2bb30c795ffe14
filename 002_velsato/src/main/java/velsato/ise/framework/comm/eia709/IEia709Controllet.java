package velsato.ise.framework.comm.eia709;

/**
 * Interface for controllet implementations
 */
public interface IEia709Controllet
{
    /**
     * Must return exactly 8 bytes; setControllet rejects null or any other length.
     */
    byte[] getProgramName();

    void configure(Eia709Node node);

    void bind();

    void start();

    void stop();

} // end IEia709Controllet
