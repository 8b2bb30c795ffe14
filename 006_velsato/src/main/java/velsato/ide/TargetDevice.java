package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public interface TargetDevice {
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * loader, created when the interface initializes.
	 */
	public final static IImageStreamLoader LOADER = ImageStreamLoaderFactory
	.getImageStreamLoader("velsato.framework.comm.driver");

	/**
	 * @return the name of the <code>TargetDevice</code>
	 */
	public String getName();

	/**
	 * @return the description of the <code>TargetDevice</code>
	 */
	public String getDescription();

	/**
	 * @return the version of the <code>TargetDevice</code>
	 */
	public String getVersion();

	/**
	 * @return the <code>DeviceDriver</code> associated with this
	 *         <code>TargetDevice</code>
	 */
	public DeviceDriver getStatus();

	/**
	 * @return whether the <code>TargetDevice</code> is connected
	 */
	public boolean isConnected();

	/**
	 * @param request the <code>DeviceRequest</code> to use
	 */
	public void setConfig(DeviceRequest request);

	/**
	 * @return the <code>ImageStream</code> for this <code>TargetDevice</code>
	 */
	public ImageStream getImageStream();

	/**
	 * @param listener the <code>DeviceListener</code> to be added
	 */
	public void addListener(DeviceListener listener);

	/**
	 * @param listener the <code>DeviceListener</code> to be removed
	 */
	public void removeListener(DeviceListener listener);

	/**
	 * These methods have no documentation; their contracts are set by the implementations.
	 */
	public boolean isLoaded();

	public void load(SerialPortSettings settings) throws DeviceException;

	public void release(boolean closeNow);
    
    public InputStream getInputStream();
    public OutputStream getOutputStream();
    public boolean isOpen();

    /**
     * Interface methods are implicitly public, so this one is as visible as the others despite
     * lacking the modifier.
     */
    void connect() throws DeviceException;
}
