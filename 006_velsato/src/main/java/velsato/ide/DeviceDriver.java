package velsato.ide;

import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public interface DeviceDriver {

	/**
	 * Interface fields are implicitly static and final, so every driver implementation shares this
	 * one image loader.
	 */
	public static final IImageStreamLoader imageLoader=
		ImageStreamLoaderFactory.getImageStreamLoader("velsato.framework.comm.driver");    
    
    /** Retrieve the name of this driver */
	public String getName();

	/** Retrieve description text for this driver */
	public String getDescription();

	/** Retrieve decorated SWT image for this driver */
	public ImageStream getImageStream();

	/** Retrieve child drivers on a lower bus level */
	public List getChildren();

	/** Retrieve the roots (devices) out of this bus (driver level) */
	public List getRoots();

	/** Refresh the bus scan */
	public void refresh();
}
