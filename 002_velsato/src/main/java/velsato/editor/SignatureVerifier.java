package velsato.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;

public final class SignatureVerifier {

    /**
     * Smallest value allowed
     */
    private final static BigInteger minValue = BigIntegerConstants.ONE;

    /**
     * Verbose
     */
    private boolean verbose = false;

    /**
     * Verifies the signature of a file.
     * 
     * @param signature
     *            signature string
     * @param file
     *            file
     * @param cacheFile
     *            file with the group structure
     * @return true if signature was ok
     * @throws IOException
     */
    public boolean verify(String signature, File file, ValidatedFile cacheFile)
            throws IOException {
        BigInteger l_n, l_y, l_h, l_x, l_c0, l_k0, l_x0;
        /**
         * Input stream for signature
         */
        BufferedReader signatureReader;
        /**
         * Input stream for group structure
         */
        BufferedReader modulusReader;
        /** Input stream for jcc */
        BufferedReader jccReader;

        // Open group structure
        modulusReader = new BufferedReader(new InputStreamReader(cacheFile
                .openStream()));
        // The cache file must hold n, y and h, in that order, one per line in base 36.
        try {
            l_n = new BigInteger(modulusReader.readLine(), 36);
            l_y = new BigInteger(modulusReader.readLine(), 36);
            l_h = new BigInteger(modulusReader.readLine(), 36);
        } finally {
            modulusReader.close();
        }

        // Calculate block size
        int blockSize = (l_n.bitLength() - 1) / 8;

        // blockSize is one byte less than the size of n. For example, a 1024-bit n gives (1024 -
        // 1) / 8 = 127.
        jccReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file)));
        try {

        signatureReader = null;
        signatureReader = new BufferedReader(new StringReader(signature));

        // i advances by blockSize per checked block. The loop also ends when the file has no
        // further number.
        long i = 0;
        long length = file.length();
        int blocksChecked = 0;
        while (i < length) {
            if ((l_c0 = readNumber(jccReader)) == null) {
                break;
            }

            // Each number from the file is split into x0 = c mod n and the quotient, which then
            // becomes the exponent c0.
            l_x0 = l_c0.mod(l_n);
            l_c0 = l_c0.divide(l_n);

            // x0 must lie within [minValue, n - minValue]. Anything outside this range rejects the
            // whole file.
            if ((l_x0.compareTo(minValue) < 0)
                    || (l_x0.compareTo(l_n.subtract(minValue)) > 0)) {
                // Checking range wasn't successful
                return false;
            }

            // Check signature
            l_x = l_h.modPow(l_x0, l_n).multiply(l_x0.modPow(l_c0, l_n)).mod(
                    l_n);
            // Takes the next blockSize characters of the signature. A short final block is still
            // used.
            l_k0 = readBytesAsNumber(signatureReader, blockSize);
            if (l_k0 == null) {
                // Signature ended before the file
                return false;
            }

            // A block passes only if h^x0 * x0^c0 mod n equals y^k0 mod n.
            if (l_x.compareTo(l_y.modPow(l_k0, l_n)) != 0) {
                if (verbose) {
                    System.out.println("Signatur falsch!");
                }
                return false;
            }

            i += blockSize;
            blocksChecked++;
        }

        // An empty file, or one with no readable number, is never accepted.
        if (blocksChecked == 0) {
            // Nothing was checked against the signature
            return false;
        }

        if (verbose) {
            System.out.println("Signatur ok!");
        }

        return true;
        } finally {
            jccReader.close();
        }
    }

    /**
     * Reads a number and puts it in the buffer. Returns null when end of stream
     * has been reached.
     * 
     * @param reader
     * @return next number
     * @throws IOException
     */
    private static BigInteger readNumber(BufferedReader reader)
            throws IOException {
        /** Read buffer */
        final StringBuffer buf = new StringBuffer();
        /** Single char buffer */
        final char[] c = new char[2];
        /** Length buffer */
        char[] len = new char[8];
        /** Length buffer counter */
        int lenCounter, charsRead;

        // Reads the 8-character length prefix in a loop, since read may return fewer characters
        // than requested.
        lenCounter = 0;
        do {
            charsRead = reader.read(len, lenCounter, len.length - lenCounter);
            if (charsRead == -1) {
                return null;
            }
            lenCounter += charsRead;
        } while (lenCounter != len.length);

        // The prefix is hex and counts two-character digit pairs. For example, "00000003" means 6
        // hex digits follow.
        final int readLen = Integer.parseInt(new String(len), 16);

        // If the stream ends early, only the digits read so far are used. If none were read, the
        // BigInteger constructor throws NumberFormatException.
        for (int i = 0; i < readLen; i++) {
            if ((charsRead = reader.read(c, 0, c.length)) == -1) {
                break;
            }
            buf.append(new String(c));
        }

        return new BigInteger(buf.toString(), 16);
    }

    /**
     * Reads byte by byte and collects them in hex form.
     * 
     * @param reader
     *            String to read
     * @param length
     *            number of characters to read
     * @return the bytes as big integer
     */
    private static BigInteger readBytesAsNumber(BufferedReader reader,
            int length) throws IOException {
        int nextChar = 0, counter = 0;
        StringBuffer buf = new StringBuffer();
        while (counter < length && ((nextChar = reader.read()) != -1)) {
            // Pads values below 0x10 to two hex digits, so 0x0A becomes "0a" instead of "a".
            if (nextChar < 0x10) {
                buf = buf.append("0");
            }
            buf = buf.append(Integer.toHexString(nextChar));
            counter++;
        }
        // Returns null only when no character could be read at all.
        if (buf.length() == 0) {
            return null;
        }
        return new BigInteger(buf.toString(), 16);
    }
}
