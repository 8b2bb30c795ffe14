package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a unit of storage that maybe deleted or stored into the
 * archive file. It contains the name, the content, a boolean indicating
 * whether the content is compressed, a timestamp indicating last modification,
 * and a list of all sub entries.
 */
public final class Jcar5Entry implements Comparable {

	/** The debug log for writing debugging messages */
    private final static Log log = LogFactory.getLog("velsato.util.archive.njcar5.JCAREntry");    
    
	/** The name of this entry */
	public String name = null;

	/** The content of this entry */
	public byte[] content = null;

	/** A boolean indicating, whether the content is commpressed */
	public boolean compressed = false;

	/** The time stamp of the last modification of this entry */
	public Date lastModified = null;
	
	/**
	 * The child elements for this entry. Of course this only applies,
	 * if the entry represents a directory.
	 */
	public List children = null;
	
	/** The position of the data in the archive */
	public int position = -1;

	/** The offset of the stored data */
	public int dataOffset = -1;
	
	/**
	 * Constructor.
	 * 
	 * @param name The filename of this JCAREntry
	 * @param file A file associated with this entry
	 * @param compressed Indicates if the file content is compressed 
	 * 
	 * @throws JcarException If the given file does not exist
	 * 				or if an exception occurs during reading the associated file
	 */
	public Jcar5Entry(final String name, final File file, boolean compressed) throws JcarException {

	    log.debug("");
	    log.debug(">===< new JCAREntry('"+name+"',File,'"+compressed+"') >===<");
		
		// -- check, if file really exists
		if(!file.exists()) {
			// A missing path fails before anything is read.
			throw new JcarException("file not exists! file="+file);
		}
			  
		// Regular files get their bytes as content. Anything else is treated as a directory with
		// an empty child list and no content.
		if(file.isFile()) {
		    log.debug("isFile");
		    // -- if file is a file, then read data from file			
			try {
				// The file is read in 100-byte chunks until read returns -1.
				final byte buffer[] = new byte[100];
				final FileInputStream in = new FileInputStream(file);
	
				final ByteArrayOutputStream out = new ByteArrayOutputStream();	
				int read;
				try {
					// as long as the file input stream is not at its end:
					while ((read = in.read(buffer)) > 0) { 
				  
						// just write the buffer to the byte output stream
					    out.write(buffer, 0, read);
	
					} // end while
				} finally {
					in.close();
				}
	
				// close the output stream and set the content to the created array
				
				out.close();                    
				
				// An empty file gives a zero-length array, not null.
				this.content = out.toByteArray();
				
				log.debug("sizeOfFile = "+this.content.length);
			} catch (final Exception e) {
			    // Any failure while opening or reading is wrapped in JcarException.
			    throw new JcarException(e);
			}	
		}
		else {
		    log.debug("isDirectory");
		    
		    // don't contain any file content
		    
		    // create children array
		    this.children = new ArrayList();	    		    
		}
		
		this.name = name;
		this.compressed = compressed;
		// lastModified is the creation time of this entry, not the file's modification time.
		this.lastModified = new Date();
		
	} // end JCAREntry(String, File, boolean)
	
	/**
	 * Constructor.
	 * 
	 * @param name The filename of this JCAREntry
	 * @param content The content of this JCAREntry
	 * @param compressed Indicates if the file content is compressed 
	 */
	public Jcar5Entry(final String name, final byte[] content, boolean compressed) throws JcarException {

	    log.info("");
	    log.info(">===< new JCAREntry('"+name+"',bytes[],'"+compressed+"') >===<");
		    
		log.debug("isFile");

		this.name = name;
		// The array is stored without copying and without a null check. A null content yields an
		// entry without content for which isDirectory is false.
		this.content = content;
		this.compressed = compressed;
		this.lastModified = new Date();
		
	} // end JCAREntry(String, byte[], boolean)
	

	/**
	* Constructor for project tree directories.    
	* 
	* @param name The name of the directory (this string represents the full
	* 					 path of the directory)
	*/
    public Jcar5Entry(String name) throws JcarException {
    	
        // Always a directory: no content, uncompressed, timestamped now.
        this(name, null, false, true, new Date());
        
    } // end JCAREntry(String)
    
	/**
	 * Constructor with all values of the entry.
	 * 
	 * @param name The name of this <code>JCAREntry</code>
	 * @param content The content of this <code>JCAREntry</code>
	 * @param compressed The value indicating whether the content is compressed
	 * @param directory The value indicating whether this entry shall represent 
	 * 		  a directory
	 * @param lastModified The last modified date and time
	 */
   	private Jcar5Entry(final String name, final byte[] content, boolean compressed, boolean directory, Date lastModified) {

		/* Check if the content is valid for the respective type:
		 * 		directories must have no attached content;
		 * 		file entries need content.
		 */    		
        if(directory) {
        	
            if(null != content) {
            	
                // Directories and content are mutually exclusive; a directory with content is
                // rejected here, a file without content below.
                throw new IllegalArgumentException("can't contains filecontent and also be a directory");
            }
            
            // create new list for the children
            this.children = new ArrayList();
        } else {
        	
            if(null == content) {
            	
                throw new IllegalArgumentException("don't contains filecontent and also is not a directory");
            }
            
            // just store the given content in the class member
            this.content = content;
        }
        
    	// store the other information in the class members
        this.name = name;
        this.compressed = compressed;
        this.lastModified = lastModified;
        
	} // end JCAREntry(String, byte[], boolean, boolean, Date)



	/**
	 * Add an entry into the children list
	 * 
	 * @param child The <code>JCAREntry</code> object to add
	 * 
	 * @return boolean value indicating if the child was added to this list.
	 */
	public final boolean addChild(Jcar5Entry child) {

        // check if there already is a child entry with the same name
        if (null != this.children) {
	        // Only directories get here; a file entry skips to the IllegalStateException.
	        for (final Iterator iter = this.children.iterator(); iter.hasNext();) {
	        	
	            // Names are unique among children: a duplicate returns false and the existing
	            // child stays. A child with a null name throws NullPointerException.
	            if (child.name.equals(((Jcar5Entry) iter.next()).name)) {
	            	
	                return false;
	            }
	        }
            
            // no child with this name yet, add the entry
            this.children.add(child);            
            return true;
        }
        
        // if the children list is not available, this entry can not have
        // children...
        throw new IllegalStateException("JCAREntry is not of type Directory!");

	} // end addChild(JCAREntry)

	/**
	 * Return the entry with the specified name from the list of children.
	 * 
	 * @param name The name of the child to get
	 * 
	 * @return The child with the specified name
	 */
	public final Jcar5Entry getChild(String name) {

		// return the child with the given name
	    if (null != this.children) {
	        for (final Iterator iter = this.children.iterator(); iter.hasNext();) {
	        	
                Jcar5Entry entry;
	        	
	            // Returns the first child with that name; file entries and unknown names give
	            // null.
	            if ((entry = (Jcar5Entry)iter.next()).name.equals(name)) {
	            	
	                return entry;
	            }
	        }
		}

        // return nothing
        return null;
        
	} // end getChild(String)

	
	
	/**
	 * Get the boolean whether this entry isDirectory
	 * 
	 * @return <code>true</code> if the entry is a directory or 
	 * <code>false</code> if the entry is a file 
	 */
	public final boolean isDirectory() {
		// An entry is a directory exactly when it has a child list, as the constructors set up.
		if(children != null)
			return true;
		else
			return false;
	}



    /**
     * Used to sort JCARFileEntries by name. The natural order for the
     * JCARFileEntries is the lexical order of their names.
     * 
     * @return a byte array containing the bytes of this entries filename
     */
    public final byte[] getNameBytes() {
    	
        try {
        	
            // Ordering is by UTF-8 bytes. UTF-8 is a required charset in Java, so the fallback is
            // not expected to run.
            return name.getBytes("UTF-8");
            
        } catch (UnsupportedEncodingException e) {
        	
            System.err.println("WARNING: UTF-8 encoding is not supported, using default.");
            
            return name.getBytes();
        }
    }



    /**
     * Compare the names of two <code>JCARFileEntry</code> objects
     * 
     * @param o The object to compare this object with
     * @return -1 if the other object is no <code>JCARFileEntry</code> 
     * 			object; otherwise an int value that is set according to 
     * 			the contract of Object.compareTo
     */
    private int compareNames(Jcar5Entry o) {
        int l1;
        int result;
        // True for any non-null argument; a null argument gives -1.
        if (o instanceof Jcar5Entry) {
            final byte[] o1 = this.getNameBytes();
            final byte[] o2 = ((Jcar5Entry)o).getNameBytes();

            for(int i = 0; i < Math.min(o2.length, o1.length);i++) {
                if( o2[i] != o1[i]) {
                    // Bytes are signed, so non-ASCII UTF-8 bytes (0x80 and up) are negative and
                    // sort before ASCII. E.g. a name starting with 'é' (first byte 0xC3 = -61)
                    // against 'a' (97) gives -158 and sorts first.
                    return (o1[i] - o2[i]);
                }
            }
            l1 = o1.length;
            // With equal common bytes the shorter name comes first, e.g. "ab" against "abc" gives
            // 2 - 3 = -1.
            result = l1 - o2.length;
        } else {
            result = -1;
        }

        return result;
    }

	/**
	 * Compare this <code>Object</code> with the <code>Object</code> passed in
	 * 
     * @param o		the object this object is compared with.
     * 
     * @return	an integer value indicating the sign of the numerical difference
     * 			between the two objects.
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public final int compareTo(Object o) {
    	
        // A non-Jcar5Entry argument throws ClassCastException at this cast, so the -1 branch is
        // reached only for null.
        return compareNames((Jcar5Entry)o);
    }


}
