package velsato.tools.PictureEdit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;

/**
 * Hilfsklasse zum Verifizieren einer Signatur.
 */

public final class SignatureVerifier {
	private static final BigInteger ONE = BigIntegers.ONE;
	private boolean verbose;
	
	/**
	 * Verifies signature.
	 * 
	 * @param signature    the signature to be checked
	 * @param file         the file to be checked
	 * @param signer       the source of the system keys
	 * @return true if the signature is correct
	 * @throws IOException  if the system keys cannot be read
	 */
	public final boolean verify(String signature, File file, Signer signer) throws IOException
	{
		BufferedReader signatureReader, fileReader;
		
		// read system keys	
		BufferedReader reader = new BufferedReader(new InputStreamReader(signer.openStream()));
		String n, g, y;
		try {
			n = reader.readLine();
			g = reader.readLine();
			y = reader.readLine();
		} finally {
			reader.close();
		}
		BigInteger N = new BigInteger(n,36);
		BigInteger G = new BigInteger(g,36);
		BigInteger Y = new BigInteger(y,36);
			
		// prepare signature check
			
		int bitsize = (N.bitLength()-1)/8;
		fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		try {
		BigInteger M = null;
		signatureReader = new BufferedReader(new StringReader(signature));
		BigInteger S;

		// verify file signature by iterating through file to be checked and signature in parallel

		long count = 0;
		long sigLen = file.length();
		int blocks = 0;
		while (count<sigLen && (M = readBlock(fileReader))!=null)
			{
				count += bitsize;
				BigInteger R = M.mod(N);
				M = M.divide(N);
					
				if (R.compareTo(ONE)<0 || R.compareTo(N.subtract(ONE))>0)
					return false;

				BigInteger U = (Y.modPow(R,N).multiply(R.modPow(M,N))).mod(N);
				S = readHexDigits(signatureReader,bitsize);
				if (S==null) {
					if (verbose)
						System.out.println("Signatur falsch!");
					return false;
				}
				BigInteger V = G.modPow(S,N);
				if (U.compareTo(V)!=0) {
					if (verbose)
						System.out.println("Signatur falsch!");
					return false;
				}
				blocks++;
			}
		if (blocks==0) {
			if (verbose)
				System.out.println("Signatur falsch!");
			return false;
		}
		if (verbose)
			System.out.println("Signatur ok!");
		return true;
		} finally {
			fileReader.close();
		}

	}
		
	private static BigInteger readBlock(BufferedReader fileReader) throws IOException
	{
		StringBuffer s = new StringBuffer();
		char[] h = new char[8];
		char[] c = new char[2];
		int k = 0;
		int i = 0;
		do {
			if ((i=fileReader.read(h, k, 8-k))==-1) return null;
			k += i;
		} while (k!=8);
		int n = Integer.parseInt(String.valueOf(h), 16);
		for (int j = 0; j<n; j++) {
			if ((i=fileReader.read(c, 0, 2))==-1)
				break;
			s = s.append(String.valueOf(c));
		}
		return new BigInteger(s.toString(), 16);
	}
		
	private static BigInteger readHexDigits(BufferedReader reader, int count) throws IOException
		{
			StringBuffer s = new StringBuffer();
			for (int i=0; i<count; i++) {
				int j = reader.read();
				if (j==-1)
					break;
				if (j<16)
					s = s.append("0");
				s = s.append(Integer.toHexString(j));
			}
			if (s.length()==0)
				return null;
			return new BigInteger(s.toString(),16); 
		}
		

		
}
