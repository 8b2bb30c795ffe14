/*
 * Stores named byte arrays as entries of a zip file on disk by reading the whole archive into a
 * map from entry name to bytes and writing a whole map back. readEntry serves one entry from that
 * map as an in-memory stream. openEntryStream buffers writes in memory; on close it reads all
 * entries, replaces or adds the named one, and rewrites the file. Reading and writing require the
 * file to exist already, while hasEntry gives false otherwise.
 */
package velsato.tools.PictureEdit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for reading and writing the entries of a zip file.
 * 
 */

public final class ZipArchive {

// -------------------------------------------------------------------------
// Internal Zip File Reading and Writing
// -------------------------------------------------------------------------

private static Map readZipFile(final String aFilename) throws PictureException {

	File lFile = new File(aFilename);

	// A missing file is an error, unlike a zero-length one, which the test open below turns into
	// an empty map.
	if (!lFile.exists()) {
		throw new PictureException("File don't exist: " + lFile.getAbsolutePath());
	} else {
		ZipFile zipFile = null;
		try {
			// This first open only tests the file. An empty file that cannot be opened as a zip
			// gives an empty map, any other such file an exception.
			zipFile = new ZipFile(lFile);
		} catch (Exception e) {
			if (lFile.length() != 0)
				throw new PictureException(e);
			return new HashMap();
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
			}
		}

		HashMap result = null;
		try {
			zipFile = new ZipFile(lFile);
			// Each entry is read fully into its own array, so the whole archive is held in memory
			// at once.
			result = new HashMap(zipFile.size());
			Enumeration lEntries = zipFile.entries();
			while (lEntries.hasMoreElements()) {
				ZipEntry lEntry = (ZipEntry) lEntries.nextElement();
				InputStream lInput = zipFile.getInputStream(lEntry);
				byte[] buf = new byte[(int) lEntry.getSize()];
				// a single read may return fewer bytes than the entry holds
				int off = 0;
				while (off < buf.length) {
					int n = lInput.read(buf, off, buf.length - off);
					if (n < 0)
						break;
					off += n;
				}
				// The array is stored even if the stream ended early, and its unread tail stays
				// zero.
				result.put(lEntry.getName(), buf);
				lInput.close();
			}
		} catch (Exception e) {
			throw new PictureException(e);
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
}

/**
 * Opening the FileOutputStream truncates the existing file, so entries not in aData are lost, and
 * the map is written in its iteration order.
 */
private static void writeZipFile(final String aFilename, final Map aData) throws PictureException {
	File lFile = new File(aFilename);
	if (!lFile.exists()) {
		throw new PictureException("File don't exist: " + lFile.getAbsolutePath());
	} else {
		Set lKeySet = aData.keySet();
		ZipOutputStream lZipOutputStream = null;
		try {
			lZipOutputStream = new ZipOutputStream(new FileOutputStream(lFile));
			for (Iterator lIterator = lKeySet.iterator(); lIterator.hasNext();) {
				String lString = (String) lIterator.next();
				byte[] b = (byte[]) aData.get(lString);
				try {
					lZipOutputStream.putNextEntry(new ZipEntry(lString));
					lZipOutputStream.write(b);
				} catch (IOException lCatchedException) {
					throw new PictureException(lCatchedException);
				}
			}
		} catch (Exception e) {
			throw new PictureException(e);
		} finally {
			// Closing the stream finishes the archive, and a failure here is also reported as a
			// PictureException.
			if (lZipOutputStream != null)
				try {
					lZipOutputStream.close();
				} catch (IOException e) {
					throw new PictureException(e);
				}
		}
	}
}

/**
 * Returns the bytes of the entry named folder, taken from a full read of the archive. A missing
 * file or a missing entry throws IOException at once.
 */
public static InputStream readEntry(final String aFilename, final String folder)	throws IOException {
	final File lFile = new File(aFilename);
	if (!lFile.exists()) {
		throw new IOException("File don't exist: " + lFile.getAbsolutePath());
	} else {
		try {
			final Map entries = readZipFile(aFilename);
			// Entry names are matched exactly, so folder must include any path prefix used inside
			// the archive.
			final byte[] data = (byte[]) entries.get(folder);
			if (data == null) {
				throw new IOException("Entry don't exist: " + folder);
			}
			return new ByteArrayInputStream(data);
		} catch (final PictureException e) {
			// When the archive cannot be read, the returned stream reports the failure on
			// every read.
			return new InputStream(){

				@Override
				public final int read() throws IOException {
					throw new IOException(e.getMessage(), e);
				}
				
			};
		}
	}
}

/**
 * Nothing touches the file until close. At that point the buffered bytes replace the entry named
 * folder, or are added as a new entry, and the whole archive is rewritten. A missing or unreadable
 * file makes close throw IOException.
 */
public static OutputStream openEntryStream(final String aFilename, final String folder) throws IOException {
	return new ByteArrayOutputStream() {
		
		@Override
		public final void close() throws IOException {
			final byte[] data = toByteArray();
			Map entries;
			try {
				entries = readEntries(aFilename);
				Set set = entries.keySet();
				for (Iterator it = set.iterator(); it.hasNext();) {
					String name = (String) it.next();
					// Breaking right after the remove keeps the iterator from being advanced over
					// the changed key set.
					if(name.equals(folder)){
						entries.remove(name);
						break;
					}
				}
				entries.put(folder, data);
				writeEntries(aFilename, entries);
			} catch (PictureException e) {
				// the entry is not written
				throw new IOException(e.getMessage(), e);
			}
		  }
	};
}

/**
 * Returns false without throwing for a missing file, a file that cannot be opened as a zip, or a
 * name that is not present.
 */
public static boolean hasEntry(final String aFilename, final String folder)	{
	final File lFile = new File(aFilename);
	if (!lFile.exists()) {
		return false;
	} else {
		boolean found = false;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(lFile);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
			}
		}

		try {
			zipFile = new ZipFile(lFile);
			ZipEntry lEntry = zipFile.getEntry(folder);
			found = (lEntry != null);
		} catch (Exception e) {
			found = false;
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
			}
		}
		return found;
	}
}

// -------------------------------------------------------------------------
// Public Methods
// -------------------------------------------------------------------------

/**
 * Reads zip file from given filename and returns a map, that is mapping
 * entry names to byte arrays representing the data from the zipfile entries.
 */
public static Map readEntries(final String aFilename) throws PictureException {
	// The returned map is a new HashMap that the caller may change, as openEntryStream does.
	return readZipFile(aFilename);
}

public static void writeEntries(final String aFilename, final Map aData) throws PictureException {
	writeZipFile(aFilename, aData);
}
}
