package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ConvertException;

/**
 * Class JCIFConverter is used for converting
 * images to JCIF format
 * 
 */
public class JCIFConverter {
	
	/** Version constants */
	public static final int VERSION_HORIZONTAL = 0;
	public static final int VERSION_VERTICAL = 1;
	
	/** Image depth constants */
	public static final int DEPTH_1 = 1;
	public static final int DEPTH_4 = 4;
	public static final int DEPTH_8 = 8;
	public static final int DEPTH_16 = 16;
	public static final int DEPTH_24 = 24;
	public static final int DEPTH_32 = 32;
	
	private ColorModel m_palette;
	private int m_depth;
	private boolean m_packed = true;
	
	/**
	 * Returns the palette ColorModel
	 * filled with colors used by this image
	 * @return
	 */
	public ColorModel getPalette() {
		return m_palette;
	}
	
	/**
	 * Sets the bufferd palette used by the image to be converted.
	 * Should prevent another palette from being created if multiple 
	 * images are stored using the same one 8 Bit image.
	 * 
	 * @param bicm
	 */
	public void setPalette(ColorModel bicm) {
		m_palette = bicm;
	}
	
	/**
	 * Chooses how 4 bit images are written: packed (run-length encoded, the default) or two pixels
	 * a byte.
	 */
	public void setPacked(boolean packed) {
		m_packed = packed;
	}

	/**
	 * Returns the image depth
	 * @return
	 */
	public int getDepth() {
		return m_depth;
	}
	
	/**
	 * Reads image data in JCIF format into a BufferedImage
	 * 
	 * @param is
	 * @return
	 * @throws ConvertException
	 */
	public BufferedImage readJCIFintoImageData(InputStream is) throws ConvertException {
		try {
			if(is.read() != 0x4A || is.read() != 0x43 || is.read() != 0x49 || is.read() != 0x46) {
				throw new ConvertException("JCIF header not found!");
			}
			int version = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
			m_depth = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
			
			AbstractConverter ac = null;
			switch(version) {
			case VERSION_HORIZONTAL : {
				switch(m_depth) {
					case DEPTH_4: ac = new Converter_0_4(); break;
					case DEPTH_8: ac = new Converter_0_8(); break;
					case DEPTH_16: ac = new Converter_0_16(); break;
					case DEPTH_24: ac = new Converter_0_24(); break;
					case DEPTH_32: ac = new Converter_0_32(); break;
					default: throw new ConvertException("Unsupported depth found: "+m_depth+", version: "+version);
				}
			} break;
			case VERSION_VERTICAL : {
				switch(m_depth) {
					case DEPTH_1: ac = new Converter_1_1(); break;
					default: throw new ConvertException("Unsupported depth found: "+m_depth+", version: "+version);
				}
			} break;
			default:  throw new ConvertException("Unsupported version found: "+version);
			}

			BufferedImage bi = ac.deserialize(is);
			m_palette = ac.getPalette();
			return bi;
		}
		catch(IOException ioe) {
			throw new ConvertException(ioe);
		}
	}
	
	/**
	 * Writes the BufferedImage into the OutputStream
	 * 
	 * @param image
	 * @param os
	 * @param version
	 * @param depth
	 * @return
	 * @throws ConvertException
	 */
	public OutputStream writeJCIFfromImageData(BufferedImage image, OutputStream os, int version, int depth) throws ConvertException {
		try {
			if(version == -1) {
				version = depth == DEPTH_1 ? VERSION_VERTICAL : VERSION_HORIZONTAL;
			}
			AbstractConverter ac = null;
			
			switch(version) {
			case VERSION_HORIZONTAL : {
				switch(depth) {
					case DEPTH_4: ac = new Converter_0_4(); ((Converter_0_4) ac).encoded = m_packed; break;
					case DEPTH_8: ac = new Converter_0_8(); break;
					case DEPTH_16: ac = new Converter_0_16(); break;
					case DEPTH_24: ac = new Converter_0_24(); break;
					case DEPTH_32: ac = new Converter_0_32(); break;
					default: throw new ConvertException("Unsupported depth found: "+depth+", version: "+version);
				}
			} break;
			case VERSION_VERTICAL : {
				switch(depth) {
					case DEPTH_1: ac = new Converter_1_1(); break;
					default: throw new ConvertException("Unsupported depth found: "+depth+", version: "+version);
				}
			} break;
			default:  throw new ConvertException("Unsupported version found: "+version);
			}

			os.write(0x4A);
			os.write(0x43);
			os.write(0x49);
			os.write(0x46);
			int tmp;
			tmp = (version >> 8) & 0xFF;
			os.write(tmp);
			tmp = version & 0xFF;
			os.write(tmp);			
			tmp = (depth >> 8) & 0xFF;
			os.write(tmp);
			tmp = depth & 0xFF;
			os.write(tmp);
			tmp = (image.getWidth() >> 8) & 0xFF;
			os.write(tmp);
			tmp = image.getWidth() & 0xFF;
			os.write(tmp);
			tmp = (image.getHeight() >> 8) & 0xFF;
			os.write(tmp);
			tmp = image.getHeight() & 0xFF;
			os.write(tmp);
			if(m_palette == null) {
				m_palette = image.getColorModel();
			}
			else {
				ac.setPalette(m_palette);
			}
			return ac.serialize(image, os);
		}
		catch(IOException ioe) {
			throw new ConvertException(ioe);
		}
	}

}
