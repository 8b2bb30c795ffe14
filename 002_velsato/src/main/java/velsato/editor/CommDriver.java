/*
 * Defines a driver contract that reports a name and shares one image loader, created when the
 * interface initializes.
 */
package velsato.editor;

import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public interface CommDriver {
	public String getDriverName();
	
	public static final IImageStreamLoader imageStreamLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.framework.comm.driver");
}
