package velsato.io;

import java.io.IOException;

import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;

/**
 * A File object represents a filesystem pathname for a file or directory.
 * The filesystems are simulated by directories below the directory given by
 * the java system property 'filesystem.simulation.dir'.
 */
public class File{

    private static Logger logger = LoggerFactory.createLogger("API");
	
	
	/**
	 * Separates the filesystem name from the path (i.e. &quot;usba0:/foo/bar&quot;).
	 */
	public static final String SEPARATOR_URI = ":";

	/**
	 * Character that separates the components of a filesystem path. The
	 * separator is for the filesystem &quot;file&quot; (i.e. &quot;/foo/bar&quot;).
	 */
	public static final char SEPARATOR_CHAR = '/';

	/**
	 * Character that separates the components of a windows filesystem path. The
	 * separator is for the filesystem &quot;file&quot; (i.e. &quot;c:\foo\bar&quot;).
	 */
	private static final char SEPARATOR_CHAR_WINDOWS = '\\';

	/**
	 * Character that separates the components of a filesystem path. The
	 * separator is for the filesystem &quot;file&quot; (i.e. &quot;/foo/bar&quot;).
	 */
	public static final String SEPARATOR = Character.toString(SEPARATOR_CHAR);

	
	  //the filesystem name
	  private String m_filesystem = "usba0";
	  
	  //the pathname
	  private String m_filepath;
	
	//true if the file is read-only, false if it may be written to
	  private boolean m_isWritable = false;
	
	  java.io.File m_sunFile = null;
	  
    /**
     * Simulation filesystem to use
     */
    private static final java.io.File m_filesystem_dir;
    
    /**
     * Java PROPERTY to set the simulation directory
     */
    private static final String PROPERTY_FSDIR = "filesystem.simulation.dir";

    static{
    		logger.debug("File: init filesystem");
        String fsdir = System.getProperty(PROPERTY_FSDIR);
        // This runs at class load. A missing property or a path that is not a directory throws, so
        // the class fails to initialize and every later use of File fails as well.
        if(null==fsdir){
            String error = "Simulation path variable not set! Please set java system property '"+PROPERTY_FSDIR+"'!";
            logger.debug(error);
            System.out.println(error);
            throw new RuntimeException(error);
        }
        
        java.io.File f = new java.io.File(fsdir);
        // Only the last path element is created (mkdir, not mkdirs); if that fails, the
        // isDirectory check below reports it.
        if(!f.exists()){
            f.mkdir();
        }
        if(!f.isDirectory()){
            String error="Simulation path variable not set correctly ('"+fsdir+"')! Please set java system property to a directory '"+PROPERTY_FSDIR+"'!";
            logger.debug(error);
            System.out.println(error);
            throw new RuntimeException(error);
        }
        m_filesystem_dir = f;
    }

	/**
	  *  Creates an empty file, used for the filesystem roots.
	  */
	private File(){
	}

	/**
	 * Transform Windows separator chars into Unix and extract the
	 * filesystem name.
	 * @param filepath The filepath to process.
	 * 
	 * @return The normalized filepath.
	 */
	private String normalize(String filepath) {
		// Backslashes become '/', then everything before the first ':' becomes the filesystem
		// name. Example: "c:\foo\bar" gives filesystem "c" and path "/foo/bar". Without a ':',
		// m_filesystem keeps its current value.
		char[] chars = filepath.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == SEPARATOR_CHAR_WINDOWS) {
				chars[i] = SEPARATOR_CHAR;
			}
		}
		filepath = new String(chars, 0, chars.length);
		// Now we extract the "filesystem" name.
		int index = filepath.indexOf(SEPARATOR_URI, 0);
		if (index != -1) {
			m_filesystem = filepath.substring(0, index);
			filepath = filepath.substring(index + SEPARATOR_URI.length());
		}
		return filepath;
	}
	
	/**
	 * Create a new file for the filesystem path in given URI format
	 * (&lt;filesystem&gt;:&lt;path&gt;)
	 * @param pathname the URI given pathname
	 */
	public File(String pathname){
		if (pathname == null) {
			throw new NullPointerException();
		}
		m_filepath = normalize(pathname);

		initFile();
	}

	/**
	 * The host directory of this file's filesystem; an empty filesystem name maps to "default".
	 */
	private java.io.File getFilesystemDir() {
		if(null!=m_filesystem&&m_filesystem.length()!=0){
			return new java.io.File(m_filesystem_dir, m_filesystem+"/");
		}else{
			return new java.io.File(m_filesystem_dir, "default/");
		}
	}

	private void initFile() {
		
		java.io.File simulationDir = getFilesystemDir();
		// Only the filesystem directory is created; nothing below it is, so exists() stays false
		// until the file itself is created.
		if(!simulationDir.exists()){
			simulationDir.mkdir();
		}
		// Maps filesystem "fs" and path "/a/b" to the host file <simulation dir>/fs/a/b.
		m_sunFile = new java.io.File(simulationDir, m_filepath);
	}

	/**
	 * Create a file for the filesystem path relative to the given parent
	 * @param parent the parent file, may be null
	 * @param child the path relative to the parent
	 */
	public File(File parent, String child){
		if (child == null) {
			throw new NullPointerException();
		}

		if (parent != null) {
			// A parent with an empty path, such as a root from listRoots, gets no separator joined
			// in, and the child is taken as given.
			if ((parent.m_filepath == null) || (parent.m_filepath.length() <= 0)) {
				m_filepath = normalize(child);
			} else {
				// A '/' is added only when the parent path lacks a trailing one. Example: "/foo" +
				// "bar" and "/foo/" + "bar" both give "/foo/bar".
				if (parent.m_filepath.charAt(parent.m_filepath.length() - 1) != SEPARATOR_CHAR) {
					child = SEPARATOR.concat(child);
				}
				m_filepath = normalize(parent.m_filepath.concat(child));
			}
			// This is assigned after normalize, so the parent's filesystem replaces any "name:"
			// prefix given in child.
			m_filesystem = parent.m_filesystem;
		} else {
			m_filepath = normalize(child);
		}
		initFile();
	}

	/**
	 * Returns the name of the file or directory denoted by this abstract
	 * pathname.  This is just the last name in the pathname's name
	 * sequence.  If the pathname's name sequence is empty, then the empty
	 * string is returned.
	 *
	 * @return  The name of the file or directory denoted by this abstract
	 *          pathname, or the empty string if this pathname's name sequence
	 *          is empty
	 */		
	public String getName() {
		// Only '/' counts, since the path is already normalized. Example: "/foo/bar" gives "bar",
		// and a path ending in '/' gives "".
		int lastIndex = m_filepath.lastIndexOf(SEPARATOR);
		if (lastIndex != -1) {
			return m_filepath.substring(lastIndex + 1);
		}
		return m_filepath;
	}

	/**
	 * Converts this abstract pathname into a pathname string.  The resulting
	 * pathname string uses the default name-separator character to separate
	 * the names in the name sequence.
	 * @return  The string form of this abstract pathname
	 */
	public String getPath() {
		return this.m_filepath;
	}
	
	/**
	 * Returns the pathname string of this abstract pathname prefixed by
	 * the filesystem name and the URI separator.
	 * 
	 * @return  The filesystem name, the URI separator and the path
	 */    
	public String getCanonicalPath() {
		// Example: filesystem "usba0" with path "/foo" gives "usba0:/foo".
		String canonicalPath = this.m_filesystem.concat(SEPARATOR_URI);
		if (this.m_filepath != null) {
			canonicalPath = canonicalPath.concat(this.m_filepath);
		}
		return canonicalPath;
	}

	/**
	 * Tests whether the application can read the file or directory denoted
	 * by this abstract pathname.
	 * 
	 * @return <code>true</code> if the file is not marked writable;
	 *          <code>false</code> otherwise
	 */
	public boolean canRead() {
		// m_isWritable is private and is only ever set to false, so every File reports readable
		// and not writable.
		return !m_isWritable;
	}

	/**
	 * Tests whether the application can modify the file denoted by this
	 * abstract pathname.
	 * 
	 * @return <code>true</code> if the file is marked writable;
	 *          <code>false</code> otherwise.
	 */
	public boolean canWrite() {
		return m_isWritable;
	}

	/**
	 * Tests whether the file or directory denoted by this abstract pathname
	 * exists.
	 *
	 * @return  <code>true</code> if and only if the file or directory denoted
	 *          by this abstract pathname exists; <code>false</code> otherwise
	 *          
	 * @throws SecurityException
	 *          If a security manager exists and its <code>{@link
	 *          java.lang.SecurityManager#checkRead(java.lang.String)}</code> 
	 *          method denies read access to the file
	 */
	public boolean exists() {
		return m_sunFile.exists();
	}

	/**
	 * Tests whether the file denoted by this abstract pathname is a
	 * directory.
	 *
	 * @return <code>true</code> if and only if the file denoted by this
	 *          abstract pathname exists <em>and</em> is a directory;
	 *          <code>false</code> otherwise
	 *
	 * @throws  SecurityException
	 *          If a security manager exists and its <code>{@link
	 *          java.lang.SecurityManager#checkRead(java.lang.String)}</code>
	 *          method denies read access to the file
	 */
	public boolean isDirectory() {
		return m_sunFile.isDirectory();
	}

	/**
	 * Tests whether the file denoted by this abstract pathname is a normal
	 * file.  A file is <em>normal</em> if it is not a directory and, in
	 * addition, satisfies other system-dependent criteria.
	 *
	 * @return  <code>true</code> if and only if the file denoted by this
	 *          abstract pathname exists <em>and</em> is a normal file;
	 *          <code>false</code> otherwise
	 *          
	 * @throws  SecurityException
	 *          If a security manager exists and its <code>{@link
	 *          java.lang.SecurityManager#checkRead(String)}</code> method denies
	 *          read access to the file
	 */
	public boolean isFile() {
		return m_sunFile.isFile();
	}
    
	/**
	 * Returns the length of the file denoted by this abstract pathname.
	 * The return value is unspecified if this pathname denotes a directory.
	 *
	 * @return  The length, in bytes, of the file denoted by this abstract
	 *          pathname, or <code>0</code> if the file does not exist.
	 *          
	 * @throws  SecurityException
	 *          If a security manager exists and its <code>{@link
	 *          java.lang.SecurityManager#checkRead(String)}</code> method denies
	 *          read access to the file
	 */
	public int length(){
		// The host length is narrowed to int, so only files under 2 GiB report their true size.
		return (int)m_sunFile.length();
	}

    
	/**
	 * Atomically creates a new, empty file named by this abstract pathname if
	 * and only if a file with this name does not yet exist.
	 *
	 * @return  <code>true</code> if the named file does not exist and was
	 *          successfully created; <code>false</code> if the named file
	 *          already exists
	 *
	 * @throws  IOException
	 *          If an I/O error occurred
	 *          
	 * @throws SecurityException
	 *          If a security manager exists and its <code>{@link
	 *          java.lang.SecurityManager#checkWrite(java.lang.String)}</code>
	 *          method denies write access to the file
	 */
	public boolean createNewFile() throws IOException {
        return m_sunFile.createNewFile();
	}

	/**
	 * Deletes the file or directory denoted by this abstract pathname.  If
	 * this pathname denotes a directory, then the directory must be empty in
	 * order to be deleted.
	 *
	 * @return  <code>true</code> if and only if the file or directory is
	 *          successfully deleted; <code>false</code> otherwise
	 *          
	 * @throws  SecurityException
	 *          If a security manager exists and its <code>{@link
	 *          java.lang.SecurityManager#checkDelete}</code> method denies
	 *          delete access to the file
	 */
	public boolean delete() {
	    return m_sunFile.delete();
	}

	/**
	 * Returns an array of strings naming the files and directories in the
	 * directory denoted by this abstract pathname. Each string is a file name
	 * rather than a complete path.
	 *
	 * @return  An array of strings naming the files and directories in this
	 *          directory, or {@code null} if it is not a directory or
	 *          an I/O error occurs.
	 */
	public String[] list() {        
	    java.io.File f = m_sunFile;
            return f.list();
	}

	/**
	 * Returns an array of abstract pathnames for the names returned by
	 * {@link #list()}. Each resulting abstract pathname is constructed from
	 * this abstract pathname using the {@link #File(File, String)
	 * File(File,&nbsp;String)} constructor.
	 * 
	 * @return  An array of abstract pathnames, or {@code null} if
	 *          {@link #list()} returns {@code null}.
	 */
	public File[] listFiles(){
		String[] ss = list();
		if (ss == null)
			return null;
		int n = ss.length;
		File[] fs = new File[n];

		for (int i = 0; i < n; i++) {
			// Each child is built through File(File, String), so it takes this file's filesystem
			// and is joined onto this file's path.
			fs[i] = new File(this, ss[i]);
		}
		return fs;
	}

	/**
	 * List the available filesystem roots, one for each directory in the
	 * simulation directory.
	 * 
	 * @return A list of the filesystems, or null if there are none.
	 */
	public static File[] listRoots(){
	    // get the filesystems
	    logger.debug("Using path='"+m_filesystem_dir.getAbsolutePath()+"' to simulate filesystems!");
	    java.io.File[] simdirs = m_filesystem_dir.listFiles();
	    int length = simdirs.length;
	    // Two passes: the first counts directories to size the array exactly, the second fills it.
	    // Plain files in the simulation directory are skipped.
	    int lengthDirectories = 0;
	    for(int i=0;i<length;i++){
	        java.io.File dir = simdirs[i];
	        if(dir.isDirectory()){
	            lengthDirectories++;
	        }
	    }
	    logger.debug(" found "+lengthDirectories+" directories to simulate as filesystem:");
	    if(lengthDirectories==0){
	        return null;
	    }
	    File[] roots = new File[lengthDirectories];
	    lengthDirectories=0;
        for(int i=0;i<length;i++){
            java.io.File dir = simdirs[i];
            if(dir.isDirectory()){
                String name = dir.getName();
                logger.debug("   add filesystem: "+name);
                // Roots use the private constructor and skip initFile, so they hold a
                // filesystem name, an empty path, and m_sunFile set to the filesystem directory.
                roots[lengthDirectories]=new File();
                roots[lengthDirectories].m_filepath="";
                roots[lengthDirectories].m_filesystem=name;
                roots[lengthDirectories].m_sunFile=dir;
                lengthDirectories++;
            }
        }
        return roots;
	}
	
    /** Returns the pathname string of this abstract pathname.  This is just the
     * string returned by the <code>getPath</code> method.
     *
     * @return  The string form of this abstract pathname
     */
    public String toString() {
        return getPath();
    }
}
