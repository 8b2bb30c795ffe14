/*
 * Backs a non-volatile memory model with one file in the context storage directory. setProperty
 * must give the file name before init, which finds the file and creates it empty if it does not
 * exist. loadBytes and storeBytes then read or replace the whole contents. Both throw IOException
 * when init found no file because no name was set.
 */
package velsato.ise.arch.jcvm.component.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

/**
 * <code>NVRAMModel</code> is the class of model entities for Non Volatile RAM.
 */
public class NVRAMModel extends AbstractModelEntity {

    private static Logger logger = LoggerFactory.createLogger("Component");

    private static ResourceBundle resourceBundle
            = ResourceBundleFactory.getResourceBundle("velsato.ise.arch.jcvm.component.system");

    private File m_file;
    private String m_fileName;

    public NVRAMModel() {
        super("NVRAM");
    }

    public void dispose() {
    }

    public void init() {
        if (m_fileName != null) {
            // m_context and m_name come from the base class; the file is the configured name
            // inside the storage path.
            m_file = new File(m_context.getStoragePath(), m_fileName);
            if (!m_file.exists()) {
                try {
                    m_file.createNewFile();
                }
                catch (IOException exc) {
                    // A failed creation is only logged and m_file stays set, so later loads or
                    // stores fail with the stream's own IOException.
                    String message = m_name + ": " + resourceBundle.getString("nvram.error.init");
                    logger.error(message);
                }
            }
        }
    }

    public byte[] loadBytes()
            throws IOException {
        if (m_file != null) {
            FileInputStream in = new FileInputStream(m_file);
            // The array is sized from available() and filled by one read; an empty file gives an
            // empty array.
            byte[] bytes = new byte[in.available()];
            in.read(bytes, 0, bytes.length);
            in.close();
            return bytes;
        }
        else {
            throw new IOException();
        }
    }

    public void receiveError(NetStateMessage error) {
        //no error signals are to be received
    }

    public void setProperty(String key, String value) {
        // Keys other than file.name are ignored.
        if (key.equals("file.name")) {
            m_fileName = value;
        }
    }

    public void storeBytes(byte[] bytes)
            throws IOException {
        if (bytes == null) {
            throw new NullPointerException();
        }
        else if (m_file != null) {
            // Opening without append empties the file first, so each store replaces everything
            // stored before.
            FileOutputStream out = new FileOutputStream(m_file);
            out.write(bytes, 0, bytes.length);
            out.close();
        }
        else {
            throw new IOException();
        }
    }
}
