package velsato.util.display.swt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * ImageDescriptor that returns a given ImageData.
 */
public class MyImageDescriptor extends ImageDescriptor {

    private ImageData imageData;
    
    /**
     * Constructor
     * @param imageData the ImageData
     */
    public MyImageDescriptor(ImageData imageData) {
        this.imageData = imageData;
    }
    
    /**
     * @return the ImageData
     */
    @Override
    public ImageData getImageData() {
        // Every call returns the same ImageData instance, so changes made by one caller are seen
        // by later callers.
        return imageData;
    }
}
