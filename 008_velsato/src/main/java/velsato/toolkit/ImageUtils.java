/*
 * Reads image dimensions from a Resource. For names ending in ".jcif" in any case, each method
 * checks a four-byte signature, reads a big-endian 16-bit value at a fixed offset and seeks back
 * to the start; other resources are decoded through SWT ImageData.
 */
package velsato.toolkit;

import velsato.io.Resource;

import org.eclipse.swt.graphics.ImageData;

public class ImageUtils {

	/**
	 * Reads offsets 10 and 11; returns -1 on signature mismatch, and 0 if reading or seeking
	 * throws.
	 */
	public static int getHeight(Resource image) {

		int sigByte1, sigByte2, sigByte3, sigByte4;
		int imageWidth = 0;
		if (image.getName().toLowerCase().endsWith(".jcif")){
			try {
				image.seek(0, true);
				// read signature
				sigByte1 = image.read();
				sigByte2 = image.read();
				sigByte3 = image.read();
				sigByte4 = image.read();

				// skip the 6 bytes in front of the height
				if (sigByte1 == 0x4a && sigByte2 == 0x43 && sigByte3 == 0x49
						&& sigByte4 == 0x46) {
					image.read();
					image.read();
					image.read();
					image.read();
					image.read();
					image.read();

					// High byte first, so bytes 0x01 0x40 give 256 + 64 = 320.
					imageWidth = ((image.read() & 0xff) << 8)
							| (image.read() & 0xff);
					// reset stream position
					image.seek(0, true);
					return imageWidth;
				} else {
					// reset stream position
					image.seek(0, true);
					return -1;
				}
			} catch (Exception e) {
				return imageWidth;
			}
		}else{
			// Decodes the full image from the stream without seeking to the start first.
			ImageData imaged = new ImageData(image.getStream());
			return imaged.height;
		}		
	}
	
	/**
	 * Reads offsets 8 and 9, with the same -1 and 0 results as getHeight.
	 */
	public static int getWidth(Resource image) {

			int sigByte1, sigByte2, sigByte3, sigByte4;
			int imageWidth = 0;
			if (image.getName().toLowerCase().endsWith(".jcif")){
			try {
				image.seek(0, true);
				// read signature
				sigByte1 = image.read();
				sigByte2 = image.read();
				sigByte3 = image.read();
				sigByte4 = image.read();

				// skip the 4 bytes in front of the width
				if (sigByte1 == 0x4a && sigByte2 == 0x43 && sigByte3 == 0x49
						&& sigByte4 == 0x46) {
					image.read();
					image.read();
					image.read();
					image.read();
					imageWidth = ((image.read() & 0xff) << 8)
							| (image.read() & 0xff);
					// reset stream position
					image.seek(0, true);
					return imageWidth;
				} else {
					// reset stream position
					image.seek(0, true);
					return -1;
				}
			} catch (Exception e) {
				return imageWidth;
			}
			}else{
				// else use SWT image decoding
				ImageData imaged = new ImageData(image.getStream());
				return imaged.width;
			}		
		}

}
