/*
 * Subclass of FileNotFoundException, so handlers for FileNotFoundException or IOException also
 * catch it; ImageStream throws it when every image lookup fails.
 */
package velsato.util.display;

import java.io.FileNotFoundException;

public class ImageNotFoundException extends FileNotFoundException {

        private static final long serialVersionUID = 1L;

        public ImageNotFoundException() {
            super();
        }

        public ImageNotFoundException(String s) {
            super(s);
        }

    }
