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

import velsato.tools.MelodyEdit.ValidationException;

/**
* This class is used to read a Fontfile and return the font contained in it.
*/

public class FontFactory{
	//K: resource-fileName, V: File/JarEntry
	private static HashMap m_resources;
	private static ClassLoader m_loader;
    
    /**
     * holds a internal map of all available resources in the passed classpath and 
     * their absolute path. The map's key are the resource names, the values its 
     * <code>File/JarEntry</code>-representations.
     *
     * @param	classLoader the classLoader to use 
     * @param   classPath the absolute path of a directory or jar-file to use as classpath
     */
    public static void init(ClassLoader classLoader, String classPath){
    	m_loader = classLoader;
    	File baseFile = new File(classPath);
    	m_resources = new HashMap();
    	// For a directory, only its direct entries are keyed, by bare file name. For a jar, keys
    	// are the full entry names including any path.
    	if(baseFile.isDirectory()){
    		/* plain directory */
	    	File[] files = baseFile.listFiles();
	    	/* save any filename and the associated file */
	    	for(int i = 0; i < files.length; i++){
	    		String fileName = files[i].getName();
	    		m_resources.put(fileName, files[i]);
	    	}
    	} else if(baseFile.isFile()){
    		/* jar-archive */
    		try {
    			JarFile jarFile;
                jarFile = new JarFile(baseFile);
                Enumeration enu = jarFile.entries();
	    		/* save any filename and the associated jarfile-entry */
	    		while(enu.hasMoreElements()){
	    			JarEntry entry = (JarEntry) enu.nextElement();
	    			m_resources.put(entry.getName(), entry);
	    		}
	    		jarFile.close();
            } catch(IOException e) { /* unreadable archive, ignored */ }
    	}
    }
    
	/**
	 * creates a Font-Object from the given font file
	 * @param fileName relative filename
	 * @return the font represented by this file
	 * @throws ValidationException if the file can't be resolved (e.g. not supported) 
	 */
	public static Font getFont(String fileName) throws ValidationException{
		Font font;
		int step;
		long fileSize = 0;
		byte[] data;
		InputStream in = null;
		File file = null;
		
		/* no file name: use the system font */
		if(fileName == null)
			return new SystemFont();
		
		/* try to get a handler for this file */
		if(m_resources != null){
			Object tempHandler = m_resources.get(fileName);
			if(tempHandler instanceof File){
				file = (File) tempHandler;
			} else if(tempHandler instanceof JarEntry){
				// m_loader is null before init, in which case this class's own loader is used.
				ClassLoader classLoader = m_loader != null ? m_loader : FontFactory.class.getClassLoader();
				in = classLoader.getResourceAsStream(fileName); 
			}
		}
		
		// A jar hit whose resource stream is null also ends up here and is retried as a plain
		// path.
		if(file == null && in == null){
			/* no 'method' chosen until now, but we couldn't found the file, so we 
			 * try to use fileName as file (maybe it is) */
			file = new File(fileName);
		}
		// An existing file is opened through its URL. Otherwise the name is looked up as a class
		// loader resource, and a failed lookup throws ValidationException.
		if(file != null && in == null){
			/* a reference to a file is chosen */
			ClassLoader loader;
			URL url;
			if(file.exists()){
				/* file exists, use its URL */
				try{
					url = file.toURL();
				} catch(MalformedURLException mue){
					throw new ValidationException();
				}
			} else {
				/* otherwise look it up as a class loader resource */
				loader = m_loader != null ? m_loader : FontFactory.class.getClassLoader();
				url = loader.getResource(fileName);
			}
			if(url == null) 
				throw new ValidationException();
			try {
				in = url.openStream();
			} catch (IOException ioe) {
				throw new ValidationException();
			}
		}
		
		try{
			// available() serves as the total length. The six bytes read before the type check
			// (magic, one skipped byte, type) and the two size bytes after it are subtracted below.
			fileSize = in.available();
			/* magic number */
			byte[] magic = new byte[4];
			int fontType;
			in.read(magic, 0, 4);
			/* check magic number */
			if(magic[0] != 0x4a || magic[1] != 0x43 || magic[2] != 0x46 || magic[3] != 0x44){
				throw new ValidationException();
			}
			/* skip one byte */
			in.read();
			/* fonttype - 1: 16bit, 2: 8bit, 3: 16bit V2 */
			fontType = in.read();
			fileSize = fileSize-6;
                        // Only types 1, 2 and 3 are accepted. TYPE_UNKNOWN is rejected here as
                        // well.
                        if(fontType != Font.TYPE_FONTFILE_16 &&
                           fontType != Font.TYPE_FONTFILE_16_V2 &&
                           fontType != Font.TYPE_FONTFILE_8){
                                // unknown font type
                                throw new ValidationException();
                        }
			/* size */
			in.read();
			// The size byte is passed to the Font constructor as the letter size.
			step = in.read();
			fileSize = fileSize-2;
			/* create basic font object */
			font = new Font(step, fontType);
			/* read bitmap */
			data = new byte[(int) fileSize];
			for(int i=0; i<fileSize; i++)
				data[i] = (byte) in.read();
			try {
				// FontLoadManager fills the font from data. Any exception it throws is reported as
				// ValidationException.
				new FontLoadManager(font, fontType, data);
			} catch(Exception e){
				throw new ValidationException();
			}
			/* finished, return font */
			return font;
		} catch(IOException e){
			throw new ValidationException();
		} finally {
			try {
				in.close();
			} catch(IOException e) { /* unclosable, ignored */ }
		}
	}
}
