package velsato.util.display.swt.jcifconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.ImageData;

/**
 * JCIF converter for version 1, depth 1
 */
public class Converter_1_1 extends AbstractConverter {
	
	// deserialize vertical bit encoded data
	public ImageData deserializeInternal(InputStream in) throws IOException {
		ImageData imageData = null;
		
		// width and height, then data to the end
		int width  = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
		int height = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
		if(width <= 0 || height <= 0)
			throw new IOException("Invalid JCIF image size");
		int length = width*(height%8==0?height/8:height/8+1);
		byte data[] = new byte[length];
		int off = 0;
		while(off < data.length){
			int n = in.read(data, off, data.length-off);
			if(n < 0)
				break;
			off += n;
		}
		in.close();
		imageData = new ImageData(width, height, 1, ConverterConstants.BIT1);
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				if((data[x+width*(y/8)] & (1<<y%8)) != 0)
					imageData.setPixel(x, y, 1);
			}
		}
		m_palette = ConverterConstants.BIT1;
		
		return imageData;
	}
	
	// serialize vertical bit encoded data
	public void serializeInternal(ImageData data, OutputStream out) throws IOException{
		int height = data.height;
		int width = data.width;
		// one bit per pixel, eight rows per byte
		int bytes = width*(height%8==0?height/8:height/8+1);
		byte dbyte[] = new byte[bytes];
		
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				int argb = getARGB(data, x, y);
				// blend against white; a dark channel sets the pixel
				float a = ((argb>>24)&0xff)/255.0F; 
				if(((argb>>16)&0xff)*a+(255.0F*(1-a))<127 || 
					((argb>>8)&0xff)*a+(255.0F*(1-a))<127 || 
					(argb&0xff)*a+(255.0F*(1-a))<127)
					dbyte[x+width*(y/8)] |= (1<<y%8);
			}
		}
		out.write(dbyte);
	}
}
