/*
 * Wraps a file that must exist and whose first three lines must each parse as a base-36 integer.
 * The constructor checks both and throws FileNotFoundException or PictureEditException3. Each
 * openStream call returns a new stream. Equality uses absolute paths, and toString prefers the
 * canonical path.
 */
package velsato.tools.PictureEdit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

public final class Signer {

	public File file;

	public Signer(final String filename) throws FileNotFoundException,
			PictureEditException3 {
		file = new File(filename);
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		// The check opens its own stream and closes it, so no stream stays open after
		// construction.
		if (!isValidHeader()) {
			throw new PictureEditException3();
		}
	}

	// The header is valid if its first three lines are base-36 numbers.
	private boolean isValidHeader() {
		BufferedReader lineStream = null;
		try {
			lineStream = new BufferedReader(new InputStreamReader(
					openStream()));
			final String verString = lineStream.readLine();
			final String typeString = lineStream.readLine();
			final String cVersionString = lineStream.readLine();
			// A file with fewer than three lines gives a null line, which makes BigInteger throw;
			// that is caught and yields false. "1z" is valid base 36, while "1.0" is not.
			new BigInteger(verString, 36);
			new BigInteger(typeString, 36);
			new BigInteger(cVersionString, 36);
			lineStream.close();
			return true;
		} catch (Exception x) {
			try {
				if (lineStream != null) {
					lineStream.close();
				}

			} catch (IOException e) {
				// Can't help. Should not happen anyway.
			}
		}

		return false;
	}

	/**
	 * Each call opens a new stream that the caller must close.
	 */
	public InputStream openStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public String getBaseName() {
		String name = file.getName();
		// Cuts at the first dot, so "chart.v2.sig" gives "chart".
		int ndx = name.indexOf(".");
		return ndx >= 0 ? name.substring(0, ndx) : name;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Signer) {
			Signer other = (Signer) obj;
			// Absolute paths are not normalized, so "a/../x" and "x" compare as different files.
			return file.getAbsolutePath().equals(other.file.getAbsolutePath());
		}
		return false;
	}

	public String toString() {
		String name;
		try {
			// Falls back to the absolute path when canonical resolution fails with an IOException.
			name = file.getCanonicalPath();
		} catch (IOException e) {
			name = file.getAbsolutePath();
		}
		return name;
	}

}
