package velsato.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

public final class ValidatedFile {

	public File file;

	/**
	 * An instance exists only if the file exists and passes the header check at construction.
	 */
	public ValidatedFile(File f) throws FileNotFoundException, InternalException {

		file = f;
		if (!file.exists()) throw new FileNotFoundException();
		if (!hasValidFormat()) throw new InternalException();
	}

	public ValidatedFile(String png) throws FileNotFoundException, InternalException {

		file = new File(png);
		if (!file.exists()) throw new FileNotFoundException();
		if (!hasValidFormat()) throw new InternalException();
	}

	/**
	 * Obtain, if the file represented by this entry is in the expected format. This includes a cheap check that
	 * the first three lines contain base-36 numbers. Even though this check is not very thorough, it will definitely
	 * sort out some totally wrongly formed files.
	 */
	private boolean hasValidFormat() {

		BufferedReader reader = null;
		String csize, cindex, crefs;
		try {

			// Open the input stream and read the first three lines
			reader = new BufferedReader(new InputStreamReader(openStream()));
			// A file with fewer than three lines yields null here, which BigInteger rejects, so
			// the result is false.
			csize = reader.readLine();
			cindex = reader.readLine();
			crefs = reader.readLine();

			// These must all be valid base-36 numbers
			new BigInteger(csize, 36);
			new BigInteger(cindex, 36);
			new BigInteger(crefs, 36);

			// If we get this far, we are done and must return true
			reader.close();
			return true;

		}
		catch (Exception ex) {

			// The reader is closed on failure too; close errors are ignored because the result is
			// already false.
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { }
			}
			return false;
		}
	}

	/**
	 * Open and provide access to the file input stream to read from the represented file.
	 */
	public final InputStream openStream() throws FileNotFoundException {

		return new FileInputStream(file);
	}

	/**
	 * 
	 * @return only the basename of the file, i.e. the prefix before the first dot in the file name
	 */
	public final String getBaseName() {

		// Cuts at the first dot: "net.v1.txt" gives "net", and a name starting with a dot gives
		// "".
		String result = file.getName(), ext = ".";
		int index = result.indexOf(ext);
		if (index >= 0) return result.substring(0,index);
		else return result;
	}
	
	/**
	 * Compare the file entries represented by this class based on their location
	 */
	public final boolean equals(Object obj) {
		
		if (obj == this) return true;
		else if (obj instanceof ValidatedFile) {
			ValidatedFile ef = (ValidatedFile)obj;
			// Compares absolute, not canonical, paths, so routes through links or ".." differ.
			return file.getAbsolutePath().equals(ef.file.getAbsolutePath());
		}
		else return false;
	}

	
	public final String toString() {

		try {
			// The canonical form is preferred, with the absolute path as fallback when resolution
			// fails.
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

}// ValidatedFile
