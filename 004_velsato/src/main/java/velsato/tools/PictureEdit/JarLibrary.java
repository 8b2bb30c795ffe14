/*
 * Presents a ZIP archive as a picture library whose description is kept in a "libspec.jspec" entry
 * inside the archive. doUpdate fills the library from that entry through SpecificationMarshaller.
 * If the entry is absent, scanEntries registers each file in the archive instead and then calls
 * refresh. refresh writes the library back into the same entry, but only when the modified flag is
 * set. openEntry hands out readers only for entries of kind 0 that belong to this library and
 * exist in the archive.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Library stored in a ZIP container file.
 */
public final class JarLibrary extends ContentSource {

	public JarLibrary(LibraryManager owner, String filePath) throws PictureException
	{
		// The icon is set and checked right after the superclass has stored the owner and
		// location.
		super(owner, filePath);
		imagePath = "jar_icon.gif";
		probeImage(imagePath);
	}

	/**
	 * Writing the content of library to file.
	 */
	@Override
	public final void refresh() throws PictureException {
 		// Unchanged libraries are not rewritten, so an archive that is never edited is left as it
 		// was.
 		if (!modified)
 			return;
 		
 		File file = new File(location);
 		if (!file.exists()) {
          	try {
          		file.getParentFile().mkdirs();
	            file.createNewFile();
            } catch (IOException ioe) {
            	throw new PictureException("Can't create file: "+file.getAbsolutePath());
            }
        }
        
 		String entryPath = "libspec.jspec";
 		OutputStream outputStream = null;
 		try {
 			try {
	 			
	 			// The marshalled specification is streamed directly into the "libspec.jspec" entry
	 			// of the archive at location.
	 			outputStream = ZipArchive.openEntryStream(location, entryPath);	
	 			try {
		 			SpecificationMarshaller libraryMarshaller = new SpecificationMarshaller();
		 			IMarshallingContext context = MarshallingContextFactory.create("jibx", outputStream);
		 			libraryMarshaller.marshal(this, context);
		 			// endDocument ends the XML document before the finally block closes the entry
		 			// stream.
		 			context.endDocument();
	        
	            } catch (Exception ex) {
	            	// Marshalling failures and I/O failures are both reported as a
	            	// PictureException that names the absolute file path.
	            	throw new PictureException("Can't write file: "+file.getAbsolutePath(), ex);
	            }
	 		} catch(IOException ioex) {
	 			throw new PictureException("Can't write file: "+file.getAbsolutePath(), ioex);
	 		}
		} finally {
			// Errors from closing the stream are ignored, so they cannot replace the exception
			// that is already being thrown.
			try {
			    if(outputStream!=null)
				    outputStream.close();
			} catch(IOException ex) {}
		}
		return;
	}
	
	/**
	 * Load information about content from file.
	 */
	@Override
	public final void doUpdate() throws PictureException {
		File file = new File(location);
		// A library whose file does not exist yet starts empty and writable.
		if (!file.exists())
			 readOnly = false;
		else {
			// read archive data
			InputStream inputStream = null; 
			try {
				readOnly = isReadOnly();
				String entryPath = "libspec.jspec";
				// Without a spec entry, the library is built from the archive's own file list
				// rather than from stored XML.
				if (!ZipArchive.hasEntry(location, entryPath)) {
					// not under JContol zip-management, scan for files
					scanEntries();
				} 
				else {
					inputStream = ZipArchive.readEntry(location, entryPath);
					SpecificationMarshaller libraryMarshaller = new SpecificationMarshaller();
					try {
						libraryMarshaller.unmarshal(this, UnmarshallingContextFactory.create("jibx", inputStream));
					} catch (XMLException xmle) {
						throw new PictureException(xmle);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Every failure, including the PictureException created from an XMLException, is
				// printed and then wrapped again.
				throw new PictureException(ex);
			} finally {
				try {
				    if(inputStream!=null)
				        inputStream.close();
				} catch(IOException ex) {}
			}
		}
		return;
	}
	
	/**
	 * Checking if file is read-only.
	 * 
	 * @return True if file is read only.
	 */
	@Override
	public final boolean isReadOnly() {
		File file = new File(location);
		if (!file.exists())
	    	return false;
	    ZipFile zipFile = null;
	    try {
	        zipFile = new ZipFile(file);
	        ZipEntry zipEntry = zipFile.getEntry("libspec.jspec");
	        // Any archive that has the spec entry or at least one entry counts as read-only. For
	        // example, a ZIP with one image gives true, while an empty ZIP gives false.
	        return (zipEntry!=null || zipFile.entries().hasMoreElements());
	    } catch(Exception ex)
	    {
	    } 
	    finally {
	    	try {
	    	    if(zipFile!=null)
	    		    zipFile.close();
            } catch (IOException e) {}
	    }
	    // A missing file, or one that cannot be opened as a ZIP, is treated as writable.
	    return false;
	}

	/**
	 * Allows a resource download.
	 * 
	 */
	@Override
	public final EntryData openEntry(SpecEntry entry)
			throws PictureException
	{
		String path = entry.getFullPath();
		if (entry.owner != this)
			throw new PictureException("Entry isn't local: "+path);
		else if (entry.kind != 0)
			throw new PictureException("Entry isn't local: "+path);
		File file = new File(location);
		if (file.exists()) {
			ZipFile zipFile = null;
			try {
				// The archive is opened only to show that it is readable, and it is closed again
				// in the finally block.
				zipFile = new ZipFile(file);
			}
			catch (Exception ex) {
				throw new PictureException("Can't extract compressed file: "+location);
			} finally {
				try {
				    if(zipFile!=null)
					    zipFile.close();
		        } catch (IOException e) {}
			}
			// Only entries that are physically present in the archive can be read. Entries that
			// exist only in the specification are rejected.
			if(ZipArchive.hasEntry(location,entry.path)) {
				// real resource
				return new FileEntryData(location, entry.path);
			} else
				// virtual resource
				throw new PictureException("Entry don't exist: "+entry.path);
		} else
			throw new PictureException("File don't exist: "+location);
	}

	/**
	 * Scan for entries of an existing external ZIP library.
	 */
	private ArrayList scanEntries() throws PictureException {
		File file = new File(location);
		if (file.exists()) {
			if (!file.isDirectory()) {
				// single file
				ZipFile zipFile = null;
				try {
					zipFile = new ZipFile(file);
					Enumeration eventEnum = zipFile.entries();
					while (eventEnum.hasMoreElements()) {
						// add resource entries
						ZipEntry zEntry = (ZipEntry)eventEnum.nextElement();
						if (zEntry.isDirectory())
							continue;
						String entryPath = zEntry.getName();
						boolean found = false;
						// This is a linear search by path, so an archive entry that is already
						// known is not added a second time.
						for (int i=0; i<entries.size(); i++) {
							SpecEntry knownEntry = (SpecEntry)entries.get(i);
						    if (knownEntry.path.equals(entryPath)) {
						        found = true;
						        break;
						    }
						}
						if (!found)
							loadEntry(new SpecEntry(this, entryPath));
					}
				} catch (Exception ex) {
					throw new PictureException("Can't extract compressed file: "+location);
				} finally {
					try {
					    if(zipFile!=null)
						    zipFile.close();
					} catch (IOException e) {}
				}
			}
		}
		// refresh runs even when nothing was found, but it writes to the archive only if the
		// modified flag is set.
		refresh();
		return entries;
	}
}
