package velsato.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a file's contents, as checked against the signature files of the device
 * profiles.
 */
public final class HashDigest {

	private final byte[] digest;

	/**
	 * Reads the whole file.
	 */
	public HashDigest(File file) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		digest = md5.digest();
	}

	/**
	 * The 16 digest bytes as 32 lower case hex digits.
	 */
	public String toHexString() {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			hex.append(Character.forDigit((digest[i] >> 4) & 0xf, 16));
			hex.append(Character.forDigit(digest[i] & 0xf, 16));
		}
		return hex.toString();
	}
}
