/*
 * Reports the pixel width or height of an image resource, chosen by its name. Names ending in
 * ".jcif" (case ignored) get a hand-read header; any other name goes to SWT's ImageData decoder.
 * The two methods share the same header layout and differ only in how many bytes they skip, and on
 * the .jcif path they rewind the resource to offset 0 after reading.
 */
package velsato.toolkit;

import velsato.io.Resource;

import org.eclipse.swt.graphics.ImageData;

public class ImageUtils {

    public static int getWidth(Resource image) {
        int width = 0;

        if (image.getName().toLowerCase().endsWith(".jcif") == false) {
            ImageData id = new ImageData(image.getStream());

            width = id.width;
        } else {
            try {
                // The header is read from offset 0, whatever position earlier calls left the
                // resource at.
                image.seek(0, true);

                int type_0 = image.read();

                int type_1 = image.read();

                int type_2 = image.read();

                int type_3 = image.read();

                // "JCIF" magic; the width is a big-endian 16-bit value after 4 more header bytes
                if (type_0 == 0x4a && type_1 == 0x43 && type_2 == 0x49 && type_3 == 0x46) {
                    image.read();

                    image.read();

                    image.read();

                    image.read();

                    // With bytes 0x01 then 0x40 at offsets 8 and 9, the width is 0x0100 | 0x40 =
                    // 320.
                    int w_0 = (image.read() & 0xff) << 8;

                    int w_1 = (image.read() & 0xff);

                    width = w_0 | w_1;

                    // Rewinding leaves the resource at offset 0 for the next reader, as the
                    // mismatch branch does too.
                    image.seek(0, true);
                } else {
                    image.seek(0, true);

                    width = -1;
                }
            } catch (Exception e) {
                // a read error returns -1, as for an unrecognised header
                width = -1;
            }
        }

        return width;
    }

    /**
     * Works like getWidth; only the header offset differs.
     */
    public static int getHeight(Resource image) {
        int height = 0;

        if (image.getName().toLowerCase().endsWith(".jcif") == false) {
            ImageData id = new ImageData(image.getStream());

            height = id.height;
        } else {
            try {
                image.seek(0, true);

                int type_0 = image.read();

                int type_1 = image.read();

                int type_2 = image.read();

                int type_3 = image.read();

                // "JCIF" magic; the height is a big-endian 16-bit value after 6 more header bytes
                if (type_0 == 0x4a && type_1 == 0x43 && type_2 == 0x49 && type_3 == 0x46) {
                    image.read();

                    image.read();

                    image.read();

                    image.read();

                    image.read();

                    image.read();

                    // Offsets 10 and 11 hold the height, just past the width's two bytes at
                    // offsets 8 and 9.
                    int h_0 = (image.read() & 0xff) << 8;

                    int h_1 = (image.read() & 0xff);

                    height = h_0 | h_1;

                    image.seek(0, true);
                } else {
                    image.seek(0, true);

                    height = -1;
                }
            } catch (Exception e) {
                // a read error returns -1, as for an unrecognised header
                height = -1;
            }
        }

        return height;
    }
}
