/*
 * Loads fonts from a custom binary format and returns them as Font objects. init stores a class
 * loader and fills a shared static map with either a directory's files or a jar's entries. getFont
 * resolves a name through that map, then as a plain file path, then through the class loader, and
 * opens a stream. It checks a four-byte tag and a style byte, reads the encoding, and hands the
 * remaining bytes to FontLoadManager to fill the Font. Calling init is optional, since getFont
 * falls back to file paths and this class's own loader.
 */
package velsato.util.display.swt.font;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import velsato.editor.ProcessException;

public class FontFactory {

    /**
     * Used to read jar entries and names that are not existing files; when null, FontFactory's own
     * class loader is used.
     */
    private static ClassLoader m_loader;

    /**
     * Maps a name to a File or a JarEntry; stays null until init runs.
     */
    private static HashMap m_resources;

    public static void init(ClassLoader loader, String resourceDir) {
        m_loader = loader;

        File dir = new File(resourceDir);

        m_resources = new HashMap();

        // Directory keys are bare file names, so getFont must be given a name without its
        // directory part.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                String key = files[i].getName();
                m_resources.put(key, files[i]);
            }
            return;
        }

        // Jar keys are full entry names, and only the entry itself is kept, so getFont later reads
        // the bytes by that name through the class loader.
        if (dir.isFile()) {
            try {
                JarFile jarFile = new JarFile(dir);

                Enumeration e = jarFile.entries();

                while (e.hasMoreElements()) {
                    JarEntry entry = (JarEntry) e.nextElement();
                    String key = entry.getName();
                    m_resources.put(key, entry);
                }

                jarFile.close();
            } catch (IOException e) {
                // Entries added before the failure remain in the map.
                return;
            }
        }
    }

    /**
     * A null name yields a SystemFont and reads no data.
     */
    public static Font getFont(String file) throws ProcessException {
        if (file == null)
            return new SystemFont();
        File fontFile = null;
        InputStream istream = null;
        URL url = null;

        if (m_resources != null) {
            Object res = m_resources.get(file);

            if (res instanceof File)
                fontFile = (File) res;
            else if (res instanceof JarEntry) {
                ClassLoader loader = m_loader == null ? FontFactory.class.getClassLoader() : m_loader;
                istream = loader.getResourceAsStream(file);
            }
        }

        // Names missing from the map, or used before init, are treated as file paths.
        if ((fontFile == null) && (istream == null))
            fontFile = new File(file);

        if ((fontFile != null) && (istream == null)) {
            if (fontFile.exists()) {
                try {
                    url = fontFile.toURL();
                } catch (MalformedURLException e) {
                    throw new ProcessException();
                }
            }
            else {
                // A name that is not an existing file is looked up as a class loader resource.
                ClassLoader loader = m_loader == null ? FontFactory.class.getClassLoader() : m_loader;
                url = loader.getResource(file);
            }

            if (url == null)
                throw new ProcessException();

            try {
                istream = url.openStream();
            } catch (IOException e) {
                throw new ProcessException();
            }
        }

        // have a valid input stream

        try {
            // len is the count reported before the header is read. The eight header bytes are
            // subtracted below, so 1000 available gives 992.
            long len = istream.available();

            byte[] b = new byte[4];

            istream.read(b, 0, 4);

            if (b[0] != 74 || b[1] != 67 || b[2] != 70 || b[3] != 68) { // "JCFD"
                istream.close();
                throw new ProcessException();
            }

            // skip one header byte
            istream.read();

            // style
            int style = istream.read();
            // The 6 covers the four tag bytes, the skipped byte and the style byte; the 2 below
            // covers the other two.
            len -= 6;

            // Only style values 1, 2 and 3 are accepted; any other value closes the stream and
            // fails.
            if ((style == 1) || (style == 3) || (style == 2)) {
                // skip one header byte
                istream.read();
                // encoding
                int enc = istream.read();
                len -= 2;

                Font font = new Font(enc, style);

                byte[] d = new byte[(int) len];

                for (int i = 0; i < len; i++)
                    d[i] = (byte) istream.read();

                try {
                    // The object is built only for its effect on font, and any exception it throws
                    // becomes a ProcessException.
                    new FontLoadManager(font, style, d);
                } catch (Exception e) {
                    istream.close();
                    throw new ProcessException();
                }

                istream.close();

                return font;
            }
            else {
                istream.close();
                throw new ProcessException();
            }
        } catch (IOException e) {
            // A failed close is ignored so that the caller receives the ProcessException.
            try {
                istream.close();
            } catch (IOException e2) {
            }
            throw new ProcessException();
        }
    }
}
