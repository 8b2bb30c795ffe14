package velsato.ise.framework.signal.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.image.ImageStream;
import velsato.ise.framework.signal.AbstractInternalSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

/**
 * This class defines the ImageSignal according to the interfaces
 * from the Signal.
 */
public class ImageSignal extends AbstractInternalSignal {

	/**
     * Depth of the image that was captured.
     */
    private int depth = 1;

    /**
     * The captured image.
     */
    private ImageStream imageStream;

    /**
     * x-axis position the picture was taken of.
     */
    private int x = 0;

    /**
     * y-axis position the picture was taken of.
     */
    private int y = 0;

    /**
     * image width
     */
    private int width = 0;

    /**
     * image height
     */
    private int height = 0;

    public ImageSignal() {
        // empty constructor needed for unmarshalling
    }

    /**
     * Creates a new <code>ImageSignal</code> with the given image.
     * 
     * @param entityId
     * @param imageStream
     *            The image to set.
     * @param depth
     *            The image depth.
     * @param x
     *            The x-axis position.
     * @param y
     *            The y-axis position.
     */
    public ImageSignal(long entityId, ImageStream imageStream, int depth, int x, int y) {
        super(entityId);
        this.depth = depth;
        this.imageStream = imageStream;
        this.x = x;
        this.y = y;
    }

	public SoapData createNewData() {
		return new ImageSignal();
	}
    
    /**
     * The image and its format, width and height are restored in processAttachments, not here.
     */
    public void fromSoap() {        
        depth = m_map.getInt("depth");
        x = m_map.getInt("x");
        y = m_map.getInt("y");
    }
    
    /**
     * Returns the depth of the image that was captured.
     * 
     * @return Returns the depth.
     */
    public int getDepth() {
        return depth;
    }

    /**
     * @return Returns the image.
     */
    public ImageStream getImageStream() {
        return imageStream;
    }

    /**
     * @return Returns the image format.
     */
    public String getImageFormat() {
        // Throws NullPointerException when no image stream is set, for example after unmarshalling
        // without an "image" attachment.
        return imageStream.getFormat();
    }

    /**
     * Returns the additional information for this signal.
     * 
     * @return Additional information for this signal as <code>SignalInfo</code> entries.
     */
    public List getInfo() {
        List info = new ArrayList();
        info.add(new SignalInfo("x", ""+x));
        info.add(new SignalInfo("y", ""+y));
        return info;
    }

    public String getName() {
        return "Image Signal";
    }
    
    public String getTypeName() {
        return "ImageSignal";
    }

    /**
     * @return Returns the x.
     */
    public int getX() {
        return x;
    }

    /**
     * @return Returns the y.
     */
    public int getY() {
        return y;
    }

    /**
     * @return Returns the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return Returns the height.
     */
    public int getHeight() {
        return height;
    }

    @Override
    public void processAttachments() {
        byte[] arr;
        // Format, width and height are read only when an image attachment is present. Otherwise
        // imageStream keeps its current value, and width and height stay at their current values
        // (0 on a fresh instance).
        if ((arr = (byte[]) soapAttachments.get("image")) != null) {
            String format = m_map.getString("format");
            width = m_map.getInt("width");
            height = m_map.getInt("height");
            imageStream = new ImageStream(arr, format, width, height);
        }
    }

    public void toSoap() {
        m_map.put("depth", depth);
        m_map.put("x", x);
        m_map.put("y", y);
        // Requires a non-null imageStream; a signal without one throws NullPointerException here.
        m_map.put("format", imageStream.getFormat());
        // Width and height are taken from the stream and kept in the fields, so getWidth and
        // getHeight match what is sent.
        width = imageStream.getWidth();
        m_map.put("width", width);
        height = imageStream.getHeight();
        m_map.put("height", height);
        InputStream is = imageStream.getImageStream();
        try {
            // The buffer is sized from available(), and the stream is closed after the read.
            byte[] imageData = new byte[is.available()];
            is.read(imageData);
            is.close();
            soapAttachments.put("image", imageData);
        } catch (IOException ex) {
            // On IOException the "image" attachment is not added, though the map entries above are
            // already set. The receiver then skips building an ImageStream.
            return;
        }
    }
}
