/*
 * Checks a file against a digest string block by block, using three base-36 numbers read from a
 * key. The file supplies hex-encoded blocks, and each block is split into a remainder i and a
 * quotient j with respect to the modulus. The digest supplies one number d per block. A block
 * passes when y^i * i^j equals x^d modulo the modulus. The first failing block, or a digest that
 * runs out, returns false.
 */
package velsato.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;

/**
 * Prüft die Signatur einer Datei gegen einen Digest mit einem Schlüssel.
 */
public final class SignatureVerifier {

    /**
     * Each block's remainder must lie between LOWER_BOUND and modulus - LOWER_BOUND inclusive, or
     * verification fails.
     */
    private final static BigInteger LOWER_BOUND = NumericConstants.ONE;

    private boolean verbose = false;

    /**
     * Verifiziert eine Signatur.
     * 
     * @param dgst String mit dem Digest
     * @param file Datei, die verifiziert wird
     * @param key Schlüssel, mit dem verifiziert wird
     * @return Zeigt das Ergebniss der Prüfung an.
     */
    public final boolean verify(String dgst, File file, ProjectHeaderFile key) throws IOException {
        // The key stream holds three lines in base 36: the modulus, x and y. The reader is closed
        // even if reading fails.
        BufferedReader keyReader = new BufferedReader(new InputStreamReader(key.openStream()));
        String n, e, c;
        try {
            n = keyReader.readLine();
            e = keyReader.readLine();
            c = keyReader.readLine();
        } finally {
            keyReader.close();
        }

        BigInteger modulus = new BigInteger(n, 36);
        BigInteger x = new BigInteger(e, 36);
        BigInteger y = new BigInteger(c, 36);

        // blocksize is the number of whole bytes below the modulus length; a 1024-bit modulus
        // gives 1023 / 8 = 127. It sets both the digest characters taken per block and the step of
        // the progress counter.
        int blocksize = (int) (modulus.bitLength() - 1) / 8;

        BufferedReader filereader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        try {
        BufferedReader dgstreader = new BufferedReader(new StringReader(dgst));

        long idx = 0;
        // The loop ends once idx, advanced by blocksize per block, reaches the file length, or
        // when no further block can be read.
        for (long total0 = file.length(); idx < total0;) {
            BigInteger chunk = readBlock(filereader);
            if (chunk == null)
                break;

            BigInteger i = chunk.mod(modulus);
            BigInteger j = chunk.divide(modulus);
            if (i.compareTo(LOWER_BOUND) < 0 || i.compareTo(modulus.subtract(LOWER_BOUND)) > 0) {
                return false;
            }
            BigInteger mbc0 = y.modPow(i, modulus);
            BigInteger mbc1 = i.modPow(j, modulus);
            BigInteger mbc = mbc0.multiply(mbc1);
            mbc = mbc.mod(modulus);
            // Each block consumes the next blocksize characters of the digest, and a digest with
            // none left fails.
            BigInteger d = readBytes(dgstreader, blocksize);
            if (d == null)
                return false;
            BigInteger e2 = x.modPow(d, modulus);
            if (mbc.compareTo(e2) != 0) {
                if (verbose)
                    System.out.println("Signatur falsch!");
                return false;
            }
            idx += blocksize;
        }

        if (verbose) {
            System.out.println("Signatur ok!");
        }
        return true;
        } finally {
            filereader.close();
        }
    }

    /**
     * Liest einen Block: 8 Hex-Zeichen mit der Anzahl, danach so viele
     * Zeichenpaare, und liefert sie als Hex-Zahl.
     */
    private static BigInteger readBlock(BufferedReader in) throws IOException {
        StringBuffer word = new StringBuffer();

        char[] len = new char[8];
        char[] chr = new char[2];
        int n2, pos = 0, read;

        // The first 8 characters are a hex count. Reading repeats until all 8 are in, and returns
        // null at end of stream.
        do {
            if ((n2 = in.read(len, pos, len.length - pos)) == -1)
                return null;
            pos += n2;
        } while (pos != len.length);

        // A count of "00000003" appends three two-character pieces, giving six hex digits. Reading
        // stops early at end of stream.
        for (pos = 0, n2 = Integer.parseInt(String.valueOf(len), 16); pos < n2;) {
            read = in.read(chr, 0, 2);
            if (read == -1)
                break;
            word = word.append(String.valueOf(chr));
            pos += 1;
        }
        return new BigInteger(word.toString(), 16);
    }

    /**
     * Liest bis zu len Zeichen und liefert sie als Hex-Zahl, oder null, wenn
     * nichts gelesen wurde.
     */
    private static BigInteger readBytes(BufferedReader in, int len) throws IOException {
        StringBuffer word = new StringBuffer();
        for (int pos = 0, loc; pos < len;) {

            loc = in.read();
            if (loc == -1)
                break;
            // Each character becomes at least two hex digits, with a leading zero below 16: 'A'
            // (65) gives "41" and a tab (9) gives "09".
            if (loc < 16)
                word = word.append("0");
            word = word.append(Integer.toHexString(loc));
            pos += 1;
        }
        // null here tells verify that the digest is exhausted.
        if (word.length() == 0)
            return null;
        return new BigInteger(word.toString(), 16);
    }
}
