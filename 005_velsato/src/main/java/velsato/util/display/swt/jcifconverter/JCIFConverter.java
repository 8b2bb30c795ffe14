package velsato.util.display.swt.jcifconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ConvertException;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * JCIF converter reads a JCIF
 * into a ImageData or reverse
 * writes an ImageData to a JCIF.
 */
public class JCIFConverter {
	
	/**
	 * horizontal pixel layout
	 */
	public static final int VERSION_HORIZONTAL = 0;
	/**
	 * direct vertical bit encoded.
	 */
	public static final int VERSION_VERTICAL = 1;
	
	/**
	 * depth 1 monochrome
	 */
	public static final int DEPTH_1 = 1;
	/**
	 * depth 4 16 color + packed
	 */
	public static final int DEPTH_4 = 4;
	/**
	 * depth 8 256 color + packed
	 */
	public static final int DEPTH_8 = 8;
	/**
	 * depth 16
	 */
	public static final int DEPTH_16 = 16;
	/**
	 * depth 24
	 */
	public static final int DEPTH_24 = 24;
	/**
	 * depth 32
	 */
	public static final int DEPTH_32 = 32;
	// last used palette
	private PaletteData m_palette;
	// last used depth
	private int m_depth;
	
	/**
	 * getter last used palette
	 * @return the last used palette
	 */
	public PaletteData getPalette(){
    return m_palette;
  }
	
	/**
	 * set the palette
	 * @param palette
	 */
	public void setPalette(PaletteData palette){
    m_palette = palette;
  }
	
	/**
	 * get the depth
	 * @return the last read depth
	 */
	public int getDepth(){
	  return m_depth;
	}
	
	/**
	 * reads the stream and return a ImageData.
	 * @param in
	 * @return ImageData
	 * @throws ConvertException
	 */
	public ImageData readJCIFintoImageData(InputStream in) throws ConvertException {
		// parse in to ImageData
		ImageData imageData = null;
		try {
			//JCIF header
			int version, depth;
			if (in.read() != 'J'
					|| in.read() != 'C'
					|| in.read() != 'I'
					|| in.read() != 'F') {
				throw new ConvertException("JCIF header not found!");
			}

			// version
			version = ((in.read() & 0xff) <<  8) | (in.read() & 0xff);
			// depth
			depth   = ((in.read() & 0xff) <<  8) | (in.read() & 0xff);
			m_depth = depth;
			
			AbstractConverter converter = null;
			switch(version){
				case VERSION_HORIZONTAL: {
					switch(depth) {
						case DEPTH_4:
							converter = new Converter_0_4();
						break;
						case DEPTH_8:
							converter = new Converter_0_8();
							break;
						case DEPTH_16:
							converter = new Converter_0_16();
							break;
						case DEPTH_24:
							converter = new Converter_0_24();
							break;
						case DEPTH_32:
							converter = new Converter_0_32();
							break;
						default:
							throw new ConvertException("Unsupported depth found: "+depth+", version: "+version);
					}
					break;
				}
				case VERSION_VERTICAL: {
					switch(depth) {
						case DEPTH_1:
							converter = new Converter_1_1();
							break;
						default:
							throw new ConvertException("Unsupported depth found: "+depth+", version: "+version);
					}
					break;
				}
				default:
					throw new ConvertException("Unsupported version found: "+version);
			}
			
			imageData = converter.deserialize(in);
			m_palette = converter.getPalette();
			
			return imageData;
		} catch (IOException e) {
			throw new ConvertException(e);
		}
	}
	
	/**
	 * writes the Imagedata to out as JCIF with
	 * version and depth as defined above.
	 * @param imageData
	 * @param out
	 * @param version using -1 the version is selected from the depth
	 * @param depth
	 * @return the stream returned by the converter
	 * @throws ConvertException
	 */
	public OutputStream writeJCIFfromImageData(ImageData imageData, OutputStream out, int version, int depth) throws ConvertException {
		try{
			if(version == -1){
				version = depth == DEPTH_1?VERSION_VERTICAL:VERSION_HORIZONTAL;
			}
			AbstractConverter converter = null;
			switch(version){
				case VERSION_HORIZONTAL: {
					switch(depth) {
						case DEPTH_4:
							converter = new Converter_0_4();
						break;
						case DEPTH_8:
							converter = new Converter_0_8();
							break;
						case DEPTH_16:
							converter = new Converter_0_16();
							break;
						case DEPTH_24:
							converter = new Converter_0_24();
							break;
						case DEPTH_32:
							converter = new Converter_0_32();
							break;
						default:
							throw new ConvertException("Unsupported depth found: "+depth+", version: "+version);
					}
					break;
				}
				case VERSION_VERTICAL: {
					switch(depth) {
						case DEPTH_1:
							converter = new Converter_1_1();
							break;
						default:
							throw new ConvertException("Unsupported depth found: "+depth+", version: "+version);
					}
					break;
				}
				default:
					throw new ConvertException("Unsupported version found: "+version);
			}
			
			//JCIF file
			// file header
			out.write('J');
			out.write('C');
			out.write('I');
			out.write('F');
			// version MSB, LSB
			int version0 = (version>>8)&0xFF, version1 = (version)&0xFF;
			out.write(version0);
			out.write(version1);
			// depth MSB, LSB
			int depth0 = (depth>>8)&0xFF, depth1 = (depth)&0xFF;
			out.write(depth0);
			out.write(depth1);
			// width MSB, LSB
			int width = imageData.width;
			int width2 = (width>>8)&0xFF, width3 = (width)&0xFF;
			out.write(width2);
			out.write(width3);
			// height MSB, LSB
			int height = imageData.height;
			int height2 = (height>>8)&0xFF, height3 = (height)&0xFF;
			out.write(height2);
			out.write(height3);
			// other depend on version write data
			if(m_palette == null)
				m_palette = imageData.palette;
			converter.setPalette(m_palette);
			out = converter.serialize(imageData, out);
		} catch (IOException e) {
			throw new ConvertException(e);
		}
		return out;
		
	}
}
