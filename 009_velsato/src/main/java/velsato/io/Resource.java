package velsato.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import velsato.comm.ConsoleInputStream;
import velsato.ise.arch.jcvm.ResourceManager;

/**
 *  <p>The realization of the Resource class.<br> Resources contains data that will be
 * available at runtime.<br> Resources are always instances of files
 * (classfiles and other).</p>
 * 
 * @see velsato.comm.ConsoleInputStream
 * @see velsato.io.BasicInputStream
 * @see velsato.ise.arch.jcvm.ResourceManager
 */
public final class Resource implements BasicInputStream, ConsoleInputStream {

    /**
     * The int constructor never reads its argument, so ROMACCESS and FLASHACCESS behave the same
     * there.
     */
    public static final int ROMACCESS = 0;

    public static final int FLASHACCESS = 1;

    /**
     * readLine returns at most this many bytes per call. Longer lines come back in pieces over
     * several calls.
     */
    private static final int BUFFERSIZE = 80;

    private byte[] buffer;

    private ClassLoader m_classLoader;

    private int m_length;

    private int m_index;

    private java.io.InputStream m_inputStream;

    private String m_name;

    private ResourceManager m_resourceManager = ResourceManager.getInstance();

    private List<String> m_resources;

    /**
     * @param name The name identifies the resource.
     * @throws IOException if the file is not found.
     */
    public Resource(String name) throws IOException {
        // init                
        if(m_resourceManager.getClassLoader() == null){
    		// The first Resource created sets the shared ResourceManager's class loader. Later
    		// instances reuse it.
    		m_resourceManager.setClassLoader(this.getClass().getClassLoader());
    	}
    	m_classLoader = m_resourceManager.getClassLoader();
        m_resources = m_resourceManager.getResources();        
        // Looks on the class path first. If nothing is found there, the name is opened as a file
        // path.
        URL url = m_classLoader.getResource(name);
        if (url == null) {
        	try{
        		m_inputStream = new java.io.FileInputStream(name);
        	}catch(FileNotFoundException exc){
        		m_resourceManager.warnFileNotFound(name);
        		throw new IOException(exc.getMessage());
        	}                    
        }
        
        try {
        	// url is null only when the file fallback above already set m_inputStream.
        	if (m_inputStream == null) m_inputStream = url.openStream();
            m_index = 0;
        } catch (IOException exc) {
            m_resourceManager.warnCannotLoad(name);
            throw exc;
        }
        // Length is whatever available() reports just after opening. seek and readLine treat it as
        // the end of the data.
        m_length = m_inputStream.available();
        m_name = name;
        // The shared list position that next() advances from. A name that is not listed starts at
        // 0.
        m_resourceManager.setResourceIndex(m_resources.indexOf(name));
        if (m_resourceManager.getResourceIndex() < 0) {  // not found
            m_resourceManager.setResourceIndex(0);
        }
        m_index = 0;
    }

    /**
     * @param access Type of acces to the resource (FLASHACCESS or ROMACCESS)
     * @throws IOException if the resource do not exist.
     */
    public Resource(int access) throws IOException {
        // init
        m_classLoader = m_resourceManager.getClassLoader();
        m_resources = m_resourceManager.getResources();        
        // Starts at the first listed resource. A null or empty list throws IOException.
        if (next(0) == null) {
            throw (new IOException());
        }
        m_index = 0;
        m_resourceManager.setResourceIndex(0);
    }

    /**
     * next.
     * @return next element.
     */
    public Resource next() {
        // Advances the shared ResourceManager index. It returns this same object reopened on the
        // following resource, or null past the end, so earlier references see the new name.
        m_index = 0;
        int resourceIndex = m_resourceManager.getResourceIndex();
        m_resourceManager.setResourceIndex(++resourceIndex);
        return next(resourceIndex);
    }  
     
    /**
     * next.
     * @param index The value of filed 
     * @return next element.
     */
    private Resource next(int index){    	
    	Resource next = null;
    	Object n;
        // When out of range, returns null and leaves the current stream, name and length
        // unchanged.
        if ( ( this.m_resources != null ) && ( index >= 0 ) && ( index < m_resources.size() ) ) {
            n = m_resources.get(index);
            m_name = (String) n;
            URL url = m_classLoader.getResource(m_name);            
        	try {
            	java.io.InputStream stream = url.openStream();
            	if (m_inputStream != null) m_inputStream.close();
            	m_inputStream = stream;
                m_length = m_inputStream.available();
	        } catch (IOException exc) {
	            // The failure is only warned about; this is still returned.
	            m_resourceManager.warnCannotOpenStream(m_name);
	        }
	        next = this;
        }      
        return next;
    }

    /**
     * nestArchive
     * @return next archive.
     */
    public Resource nextArchive() {
        // Always null: there is no archive iteration.
        return null;
    }

    /**
     * getName.
     * @return Resource's name
     */
    public String getName() {
        String name = m_name;
        if (name.endsWith(".class")) {
            // 6 is the length of ".class", e.g. "a/B.class" becomes "a/B".
            name = name.substring(0, name.length() - 6);
        }
        
        return name;
    }

    /**
     * length.
     * @return Length of the file (pereferal memory).
     */
    public int length() {
        int length = m_length;
        // A negative stored length is reported as its absolute value.
        length = (length < 0) ? -length : length;
        return length;
    }

    /**
     * read.
     * @return next byte of file.
     * @throws IOException The file can not be read.
     */
    public int read() throws IOException {
        // Once closed, reads return 0 rather than -1.
        int ch = 0;
        if (m_inputStream != null) {
            m_index++;
            ch = m_inputStream.read();
        }

        return ch;
    }
    
    // overrides the read-method in BasicInputStream
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int stopindex = offset + length;
        m_index += length;
        int number = 0;
        // Copying stops at the end of the array even if more was requested. The return value
        // counts only bytes actually copied.
        for (int i = offset; ((i < stopindex) && (i < buffer.length)); i++, number++) {
            // Throws as soon as the stream has nothing left, so a partial copy ends in
            // IOException.
            if (m_inputStream.available() == 0) {
                throw (new IOException());
            }
            buffer[i] = (byte) (m_inputStream.read() & 0xFF);
        }

        return number;
    }

    /**
     * read.
     * @param b The byte array.
     * @return the number of bytes.
     * @throws IOException The file can not be read.
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * close.
     */
    public void close() {
        if (m_inputStream != null) {
            try {
                m_inputStream.close();
            } catch (IOException exc) {
            }
        }
        m_inputStream = null;
        m_name = null;
        m_length = 0;
        m_index = 0;
    }

    /**
     * readLine.
     * @return next line of file as a String.
     * @throws IOException The file can not be read.
     */
    public String readLine() throws IOException {
        if (buffer == null) {
            buffer = new byte[BUFFERSIZE];
        }
        // A line ends at CR, LF or NUL.
        byte[] lfchars = "\r\n\0".getBytes();
        // maximum bytes to process is buffersize or rest to read
        int max = length() - seek(0, false);
        if (max <= 0) {
            buffer = null;
            throw (new IOException());
        } else if (max > BUFFERSIZE) {
            max = BUFFERSIZE;
        }
        read(buffer, 0, max);
        int i = 0;
        while (i < max) {
            for (int j = 0; j < lfchars.length; j++) {
                if (buffer[i] == lfchars[j]) {
                    // move back to just behind the line terminator
                    if ((j == 0) && (lfchars.length > 1) && 
                        (lfchars[0] == 13) && 
                        ((i + 1) < max) && (buffer[i + 1] == 10)) {
                        // Turns max into a backward offset to just past the terminator. Example:
                        // max 80 with CR LF at 10 and 11 gives 12 - 80 = -68, which leaves the
                        // position after LF. The line returned is bytes 0..9.
                        max = i + 2 - max;
                    } else {
                        max = i + 1 - max;
                    }
                    seek(max, false);
                    return new String(buffer, 0, i);
                }
            }
            i++;
        }
        return new String(buffer, 0, i);
    }

    /**
     * seek.
     * @param offset Position in the file as an int
     * @param absolute  Indicate if we want set an absolute or relative position.
     * @return New position in the file (Absolute position of the pointer)
     * @throws IOException New pointer would be out of file.
     */
    public int seek(int offset, boolean absolute) throws IOException {
        if (m_inputStream == null) {
            IOException exc = new IOException();
            throw exc;
        }
        // The target may equal m_length (end of data) but not exceed it.
        int i = ((absolute) ? offset : m_index + offset);
        if ((i < 0) || (i > m_length)) {
            throw (new IOException());
        }
        // The stream cannot go back, so absolute and backward or zero moves reopen the resource
        // and skip from its start. Forward moves skip from where it is.
        if (absolute || (offset <= 0)) {
        	m_inputStream.close();
        	URL url = m_classLoader.getResource(m_name);
        	try {
	        	m_inputStream = (url != null) ? url.openStream() : new java.io.FileInputStream(m_name);
	        	m_index = 0;
	        } catch (IOException exc) {
	            m_resourceManager.warnCannotOpenStream(m_name);
	            throw exc;
	        }
	        m_inputStream.skip(i);
        } else {
        	m_inputStream.skip(offset);
        }
        m_index = i;
        return m_index;
    }

    // ------------- BasicInputStream methods -------------------//

    /**
     * available.
     * @return Number of bytes available.
     * @throws IOException The file can not be read.
     */
    public int available() throws IOException {
        return m_inputStream.available();
    }

    /**
     * skip.
     * @param n Number of bytes to skip.
     * @return Number of skips bytes.
     * @throws IOException The file can not be read.
     */
    public int skip(int n) throws IOException {
        // Reports n as skipped without moving the stream or m_index.
        return n;
    }

    /**
     * markSupported
     */
    public boolean markSupported() {
        // mark does nothing and reset always throws.
        return false;
    }

    /**
     * mark.
     * @param readlimit Maximum bumber of bytes to read.
     */
    public synchronized void mark(int readlimit) {
    }    

    /**
     * reset.
     * @throws IOException The file can not be read.
     */
    public synchronized void reset() throws IOException {
        throw (new IOException());
    }
    
    /**
     * Opens a new stream at the start of the resource and returns null if that fails. m_index is
     * reset to 0, while m_inputStream stays where it was.
     */
    public java.io.InputStream getStream(){
    	java.io.InputStream stream = null;
    	URL url = m_classLoader.getResource(m_name);
    	try{
    		stream = (url != null) ? url.openStream() : new java.io.FileInputStream(m_name);
    		m_index = 0;
    	}catch (IOException exc) {
            m_resourceManager.warnCannotOpenStream(m_name);                
        }
    	return stream;
    }
}
