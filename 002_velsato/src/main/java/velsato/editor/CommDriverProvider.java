/*
 * Contract for a source of comm drivers, sharing one image loader built for the driver resource
 * group.
 */
package velsato.editor;

import java.util.List;

import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public interface CommDriverProvider {
    public List getDrivers();
    public static final IImageStreamLoader imageLoader = ImageStreamLoaderFactory.getImageStreamLoader("velsato.framework.comm.driver"); //$NON-NLS-1$
}
