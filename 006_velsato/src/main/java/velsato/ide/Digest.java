/*
 * Computes MD5 message digests of a string's bytes or a file's contents and renders them as plain
 * or brace-grouped lower-case hex. Input flows through updateContext, which keeps partial 64-byte
 * blocks in the running DigestState and passes each full block to transformBlock, which unpacks it
 * with decodeBlock and mixes it into four state words. computeDigest pads the input and appends
 * its bit length on a new DigestState built from state, then caches that in finalState until the
 * next update clears it. The hex methods format the resulting 16 bytes, and matchesFormat checks
 * text against the grouped layout without hashing anything.
 */
package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A class for creating message digests using MD5.
 */
public final class Digest
{
	/**
	 * state accumulates the input; finalState caches the padded result that computeDigest builds
	 * from it, and it is null whenever that cache must be rebuilt.
	 */
	public DigestState state, finalState;
	/**
	 * computeDigest feeds the first padLen bytes of this table into updateContext, so it must hold
	 * at least 64 bytes; padLen never exceeds 64.
	 */
	public static byte[] padding =
    {
		-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0
	};
	private static final char[] hexDigits =
    {
    		'0', '1', '2', '3', '4', '5', '6', '7',
    		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    /**
     * Thirty-seven characters, where each '?' stands for one hex digit and every other character
     * must match exactly in matchesFormat.
     */
    private static final char[] formatMask = (
    	"{????????-????????-????????-????????}").toCharArray();

    private synchronized void reset()
    {
	    // A fresh DigestState is the starting point for hashing, and clearing finalState keeps an
	    // earlier cached result from being returned.
	    state = new DigestState();
	    finalState = null;
	}
    
    /**
     * Create an empty digest.
     */
    public Digest()
    {
        reset();
    }

	/**
	 * Create a digest from a string.
	 */
    public Digest(String string)
    {
    	byte[] bytes;
    	
        reset();
        // The assignment to bytes is evaluated before bytes.length, because Java evaluates
        // arguments left to right. getBytes uses the platform default charset, so non-ASCII text
        // can hash differently on different platforms.
        update(bytes = string.getBytes(), bytes.length);
    }
    
	/**
	 * Create a digest from a file
	 */
    public Digest(File file)
    	throws IOException
    {
        reset();
        digestFile(file);
    }

    /**
     * Unpacks 64 bytes starting at offset into 16 little-endian words, with the lowest-addressed
     * byte as the low-order byte; for example, bytes 01 02 03 04 give 0x04030201. The top byte
     * needs no mask because shifting it left by 24 discards the sign-extended bits.
     */
    private static void decodeBlock(
    	byte[] bytes,
    	int offset,
    	int[] context)
    {
    	context[0] = (bytes[offset] & 0xff) |
    		((bytes[offset + 1] & 0xff) << 8) |
    		((bytes[offset + 2] & 0xff) << 16) |
    		(bytes[offset + 3] << 24);
    	context[1] = (bytes[offset + 4] & 0xff) |
    		((bytes[offset + 5] & 0xff) << 8) |
    		((bytes[offset + 6] & 0xff) << 16) |
    		(bytes[offset + 7] << 24);
    	context[2] = (bytes[offset + 8] & 0xff) |
    		((bytes[offset + 9] & 0xff) << 8) |
    		((bytes[offset + 10] & 0xff) << 16) |
    		(bytes[offset + 11] << 24);
    	context[3] = (bytes[offset + 12] & 0xff) |
    		((bytes[offset + 13] & 0xff) << 8) |
    		((bytes[offset + 14] & 0xff) << 16) |
    		(bytes[offset + 15] << 24);
    	context[4] = (bytes[offset + 16] & 0xff) |
    		((bytes[offset + 17] & 0xff) << 8) |
    		((bytes[offset + 18] & 0xff) << 16) |
    		(bytes[offset + 19] << 24);
    	context[5] = (bytes[offset + 20] & 0xff) |
    		((bytes[offset + 21] & 0xff) << 8) |
    		((bytes[offset + 22] & 0xff) << 16) |
    		(bytes[offset + 23] << 24);
    	context[6] = (bytes[offset + 24] & 0xff) |
    		((bytes[offset + 25] & 0xff) << 8) |
    		((bytes[offset + 26] & 0xff) << 16) |
    		(bytes[offset + 27] << 24);
    	context[7] = (bytes[offset + 28] & 0xff) |
    		((bytes[offset + 29] & 0xff) << 8) |
    		((bytes[offset + 30] & 0xff) << 16) |
    		(bytes[offset + 31] << 24);
    	context[8] = (bytes[offset + 32] & 0xff) |
    		((bytes[offset + 33] & 0xff) << 8) |
    		((bytes[offset + 34] & 0xff) << 16) |
    		(bytes[offset + 35] << 24);
    	context[9] = (bytes[offset + 36] & 0xff) |
    		((bytes[offset + 37] & 0xff) << 8) |
    		((bytes[offset + 38] & 0xff) << 16) |
    		(bytes[offset + 39] << 24);
    	context[10] = (bytes[offset + 40] & 0xff) |
    		((bytes[offset + 41] & 0xff) << 8) |
    		((bytes[offset + 42] & 0xff) << 16) |
    		(bytes[offset + 43] << 24);
    	context[11] = (bytes[offset + 44] & 0xff) |
    		((bytes[offset + 45] & 0xff) << 8) |
    		((bytes[offset + 46] & 0xff) << 16) |
    		(bytes[offset + 47] << 24);
    	context[12] = (bytes[offset + 48] & 0xff) |
    		((bytes[offset + 49] & 0xff) << 8) |
    		((bytes[offset + 50] & 0xff) << 16) |
    		(bytes[offset + 51] << 24);
    	context[13] = (bytes[offset + 52] & 0xff) |
    		((bytes[offset + 53] & 0xff) << 8) |
    		((bytes[offset + 54] & 0xff) << 16) |
    		(bytes[offset + 55] << 24);
    	context[14] = (bytes[offset + 56] & 0xff) |
    		((bytes[offset + 57] & 0xff) << 8) |
    		((bytes[offset + 58] & 0xff) << 16) |
    		(bytes[offset + 59] << 24);
    	context[15] = (bytes[offset + 60] & 0xff) |
    		((bytes[offset + 61] & 0xff) << 8) |
    		((bytes[offset + 62] & 0xff) << 16) |
    		(bytes[offset + 63] << 24);
    }

    /**
     * Mixes one 64-byte block into the four state words in four rounds of 16 steps. Each step adds
     * a round function of three words, one message word and a constant to a fourth word, rotates
     * the sum left, then adds a neighbouring word. decodeBuf is passed in so that a 16-int scratch
     * array is reused for every block instead of being allocated each time.
     */
    private void transformBlock(DigestState context, byte[] bytes, int offset,
    	int[] decodeBuf)
    {
        int a = context.state[0], b = context.state[1],
        	c = context.state[2], d = context.state[3];
        int[] x = decodeBuf;

        decodeBlock(bytes, offset, decodeBuf);
        // Round one takes the message words in order 0 to 15 and rotates by 7, 12, 17 and 22 bits.
        int a0 = a + ((b & c | ~b & d) + x[0] + 0xd76aa478);
        a = (a0 << 7 | a0 >>> 25) + b;
        int d0 = d + ((a & b | ~a & c) + x[1] + 0xe8c7b756);
        d = (d0 << 12 | d0 >>> 20) + a;
        int c0 = c + ((d & a | ~d & b) + x[2] + 0x242070db);
        c = (c0 << 17 | c0 >>> 15) + d;
        int b0 = b + ((c & d | ~c & a) + x[3] + 0xc1bdceee);
        b = (b0 << 22 | b0 >>> 10) + c;

        a0 = a + ((b & c | ~b & d) + x[4] + 0xf57c0faf);
        a = (a0 << 7 | a0 >>> 25) + b;
        d0 = d + ((a & b | ~a & c) + x[5] + 0x4787c62a);
        d = (d0 << 12 | d0 >>> 20) + a;
        c0 = c + ((d & a | ~d & b) + x[6] + 0xa8304613);
        c = (c0 << 17 | c0 >>> 15) + d;
        b0 = b + ((c & d | ~c & a) + x[7] + 0xfd469501);
        b = (b0 << 22 | b0 >>> 10) + c;

        a0 = a + ((b & c | ~b & d) + x[8] + 0x698098d8);
        a = (a0 << 7 | a0 >>> 25) + b;
        d0 = d + ((a & b | ~a & c) + x[9] + 0x8b44f7af);
        d = (d0 << 12 | d0 >>> 20) + a;
        c0 = c + ((d & a | ~d & b) + x[10] + 0xffff5bb1);
        c = (c0 << 17 | c0 >>> 15) + d;
        b0 = b + ((c & d | ~c & a) + x[11] + 0x895cd7be);
        b = (b0 << 22 | b0 >>> 10) + c;

        a0 = a + ((b & c | ~b & d) + x[12] + 0x6b901122);
        a = (a0 << 7 | a0 >>> 25) + b;
        d0 = d + ((a & b | ~a & c) + x[13] + 0xfd987193);
        d = (d0 << 12 | d0 >>> 20) + a;
        c0 = c + ((d & a | ~d & b) + x[14] + 0xa679438e);
        c = (c0 << 17 | c0 >>> 15) + d;
        b0 = b + ((c & d | ~c & a) + x[15] + 0x49b40821);
        b = (b0 << 22 | b0 >>> 10) + c;

        // Round two picks message words from a permuted order starting at 1 and rotates by 5, 9,
        // 14 and 20 bits.
        a0 = a + ((b & d | c & ~d) + x[1] + 0xf61e2562);
        a = (a0 << 5 | a0 >>> 27) + b;
        d0 = d + ((a & c | b & ~c) + x[6] + 0xc040b340);
        d = (d0 << 9 | d0 >>> 23) + a;
        c0 = c + ((d & b | a & ~b) + x[11] + 0x265e5a51);
        c = (c0 << 14 | c0 >>> 18) + d;
        b0 = b + ((c & a | d & ~a) + x[0] + 0xe9b6c7aa);
        b = (b0 << 20 | b0 >>> 12) + c;

        a0 = a + ((b & d | c & ~d) + x[5] + 0xd62f105d);
        a = (a0 << 5 | a0 >>> 27) + b;
        d0 = d + ((a & c | b & ~c) + x[10] + 0x02441453);
        d = (d0 << 9 | d0 >>> 23) + a;
        c0 = c + ((d & b | a & ~b) + x[15] + 0xd8a1e681);
        c = (c0 << 14 | c0 >>> 18) + d;
        b0 = b + ((c & a | d & ~a) + x[4] + 0xe7d3fbc8);
        b = (b0 << 20 | b0 >>> 12) + c;

        a0 = a + ((b & d | c & ~d) + x[9] + 0x21e1cde6);
        a = (a0 << 5 | a0 >>> 27) + b;
        d0 = d + ((a & c | b & ~c) + x[14] + 0xc33707d6);
        d = (d0 << 9 | d0 >>> 23) + a;
        c0 = c + ((d & b | a & ~b) + x[3] + 0xf4d50d87);
        c = (c0 << 14 | c0 >>> 18) + d;
        b0 = b + ((c & a | d & ~a) + x[8] + 0x455a14ed);
        b = (b0 << 20 | b0 >>> 12) + c;
        
        a0 = a + ((b & d | c & ~d) + x[13] + 0xa9e3e905);
        a = (a0 << 5 | a0 >>> 27) + b;
        d0 = d + ((a & c | b & ~c) + x[2] + 0xfcefa3f8);
        d = (d0 << 9 | d0 >>> 23) + a;
        c0 = c + ((d & b | a & ~b) + x[7] + 0x676f02d9);
        c = (c0 << 14 | c0 >>> 18) + d;
        b0 = b + ((c & a | d & ~a) + x[12] + 0x8d2a4c8a);
        b = (b0 << 20 | b0 >>> 12) + c;

        // Round three uses the three-way XOR function and rotates by 4, 11, 16 and 23 bits.
        a0 = a + ((b ^ c ^ d) + x[5] + 0xfffa3942);
        a = (a0 << 4 | a0 >>> 28) + b;
        d0 = d + ((a ^ b ^ c) + x[8] + 0x8771f681);
        d = (d0 << 11 | d0 >>> 21) + a;
        c0 = c + ((d ^ a ^ b) + x[11] + 0x6d9d6122);
        c = (c0 << 16 | c0 >>> 16) + d;
        b0 = b + ((c ^ d ^ a) + x[14] + 0xfde5380c);
        b = (b0 << 23 | b0 >>> 9) + c;

        a0 = a + ((b ^ c ^ d) + x[1] + 0xa4beea44);
        a = (a0 << 4 | a0 >>> 28) + b;
        d0 = d + ((a ^ b ^ c) + x[4] + 0x4bdecfa9);
        d = (d0 << 11 | d0 >>> 21) + a;
        c0 = c + ((d ^ a ^ b) + x[7] + 0xf6bb4b60);
        c = (c0 << 16 | c0 >>> 16) + d;
        b0 = b + ((c ^ d ^ a) + x[10] + 0xbebfbc70);
        b = (b0 << 23 | b0 >>> 9) + c;

        a0 = a + ((b ^ c ^ d) + x[13] + 0x289b7ec6);
        a = (a0 << 4 | a0 >>> 28) + b;
        d0 = d + ((a ^ b ^ c) + x[0] + 0xeaa127fa);
        d = (d0 << 11 | d0 >>> 21) + a;
        c0 = c + ((d ^ a ^ b) + x[3] + 0xd4ef3085);
        c = (c0 << 16 | c0 >>> 16) + d;
        b0 = b + ((c ^ d ^ a) + x[6] + 0x04881d05);
        b = (b0 << 23 | b0 >>> 9) + c;

        a0 = a + ((b ^ c ^ d) + x[9] + 0xd9d4d039);
        a = (a0 << 4 | a0 >>> 28) + b;
        d0 = d + ((a ^ b ^ c) + x[12] + 0xe6db99e5);
        d = (d0 << 11 | d0 >>> 21) + a;
        c0 = c + ((d ^ a ^ b) + x[15] + 0x1fa27cf8);
        c = (c0 << 16 | c0 >>> 16) + d;
        b0 = b + ((c ^ d ^ a) + x[2] + 0xc4ac5665);
        b = (b0 << 23 | b0 >>> 9) + c;
        
        // Round four uses c ^ (b | ~d) and its rotations, and rotates by 6, 10, 15 and 21 bits.
        a0 = a + ((c ^ (b | ~d)) + x[0] + 0xf4292244);
        a = (a0 << 6 | a0 >>> 26) + b;
        d0 = d + ((b ^ (a | ~c)) + x[7] + 0x432aff97);
        d = (d0 << 10 | d0 >>> 22) + a;
        c0 = c + ((a ^ (d | ~b)) + x[14] + 0xab9423a7);
        c = (c0 << 15 | c0 >>> 17) + d;
        b0 = b + ((d ^ (c | ~a)) + x[5] + 0xfc93a039);
        b = (b0 << 21 | b0 >>> 11) + c;

        a0 = a + ((c ^ (b | ~d)) + x[12] + 0x655b59c3);
        a = (a0 << 6 | a0 >>> 26) + b;
        d0 = d + ((b ^ (a | ~c)) + x[3] + 0x8f0ccc92);
        d = (d0 << 10 | d0 >>> 22) + a;
        c0 = c + ((a ^ (d | ~b)) + x[10] + 0xffeff47d);
        c = (c0 << 15 | c0 >>> 17) + d;
        b0 = b + ((d ^ (c | ~a)) + x[1] + 0x85845dd1);
        b = (b0 << 21 | b0 >>> 11) + c;

        a0 = a + ((c ^ (b | ~d)) + x[8] + 0x6fa87e4f);
        a = (a0 << 6 | a0 >>> 26) + b;
        d0 = d + ((b ^ (a | ~c)) + x[15] + 0xfe2ce6e0);
        d = (d0 << 10 | d0 >>> 22) + a;
        c0 = c + ((a ^ (d | ~b)) + x[6] + 0xa3014314);
        c = (c0 << 15 | c0 >>> 17) + d;
        b0 = b + ((d ^ (c | ~a)) + x[13] + 0x4e0811a1);
        b = (b0 << 21 | b0 >>> 11) + c;

        a0 = a + ((c ^ (b | ~d)) + x[4] + 0xf7537e82);
        a = (a0 << 6 | a0 >>> 26) + b;
        d0 = d + ((b ^ (a | ~c)) + x[11] + 0xbd3af235);
        d = (d0 << 10 | d0 >>> 22) + a;
        c0 = c + ((a ^ (d | ~b)) + x[2] + 0x2ad7d2bb);
        c = (c0 << 15 | c0 >>> 17) + d;
        b0 = b + ((d ^ (c | ~a)) + x[9] + 0xeb86d391);
        b = (b0 << 21 | b0 >>> 11) + c;

        // The block's result is added to the incoming state rather than replacing it, so every
        // block depends on all the blocks before it.
        context.state[0] += a;
        context.state[1] += b;
        context.state[2] += c;
        context.state[3] += d;
    }

	/**
	 * Appends inputLen bytes from input, starting at offset, to context. It first completes any
	 * block already partly filled in context.buffer, then transforms whole blocks straight from
	 * input, then copies the leftover bytes into the buffer. Example: with count 10 and 100 new
	 * bytes, index is 10 and partLen is 54; 54 bytes fill buffer[10..63] and that block is
	 * transformed; no further whole block fits; the other 46 bytes go to buffer[0..45], and count
	 * becomes 110, with 110 & 63 = 46.
	 */
	private void updateContext(DigestState context, byte[] input, int offset,
		int inputLen)
	{
	    int i, index, partLen;
	    byte[] block;

	    // Any change to the input makes a cached final digest stale.
	    finalState = null;
	    
	    if (inputLen - offset > input.length)
	    	inputLen = input.length - offset;
	    
	    /* Compute number of bytes mod 64 */
	    index = (int) (context.count & 0x3F);

	    /* Update number of bytes */
	    context.count += inputLen;

	    // Number of bytes still needed to fill the block that is partly buffered.
	    partLen = 64 - index;

	    /*
	     * Transform as many times as possible.
	     */
	    if (inputLen >= partLen) {
			int[] decodeBuf = new int[16];
			
			/* Finish partial block */
			if (partLen == 64)
				i = partLen = 0;
			else {
			    block = context.buffer;
			    for (i = 0; i < partLen; i++)
				block[i + index] = input[i + offset];
			    transformBlock(context, context.buffer, 0,
			    	decodeBuf);
			}

			/* Process main blocks */
			for (; i + 63 < inputLen; i += 64)
			    transformBlock(context, input, i + offset,
			    	decodeBuf);

			// Once a block has been completed, leftover bytes start at the beginning of the
			// buffer.
			index = 0;
	    }
	    else
			i = 0;

	    /* Buffer remaining input */
	    if (i < inputLen) {
			int off = i;
			block = context.buffer;
			while (i < inputLen) {
			    // The subtraction of off places the first leftover byte at buffer[index].
			    block[index + i - off] = input[i + offset];
			    i++;
			}
	    }
  	}
    
    private void update(byte[] data, int count)
    {
        updateContext(state, data, 0, count);
    }

    /**
     * Reads the whole file into memory, using chunks sized by available(), and closes the stream
     * even if reading throws. It then hashes the first file.length() bytes in a single update.
     */
    private void digestFile(File file)
    	throws IOException
    {
    	FileInputStream inputStream = new FileInputStream(file);
    	int len = (int)file.length();
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream(len);

    	try {
    	while (inputStream.available() > 0) {
    		byte[] temp = new byte[inputStream.available()];
    		inputStream.read(temp);
    		bytes.write(temp);
    	}
    	} finally {
    		inputStream.close();
    	}
    	bytes.close();
    	update(bytes.toByteArray(), len);
    }

    /**
     * Writes each word in little-endian order, four bytes per word; bytesLen should be a multiple
     * of four no larger than four times input.length. computeDigest uses 8 bytes for the two
     * length words and 16 bytes for the four state words.
     */
    private static byte[] wordsToBytes(int[] input, int bytesLen)
    {
    	byte[] result = new byte[bytesLen];

    	for (int i = 0, j = 0; i < bytesLen; i += 4, j++) {
	    	result[i] = (byte)(input[j] & 0xff);
	    	result[i + 1] = (byte)((input[j] >>> 8) & 0xff);
	    	result[i + 2] = (byte)((input[j] >>> 16) & 0xff);
	    	result[i + 3] = (byte)((input[j] >>> 24) & 0xff);
    	}
    	return result;
    }
    
    private synchronized byte[] computeDigest()
    {
        // The padded state is built once and reused, so repeated calls to the hex methods do not
        // pad again until new input clears finalState.
        if (finalState == null) {
			DigestState ctx = new DigestState(state);
			// Bit length of the input as two 32-bit words, low word first: count << 3 gives the
			// low bits and count >> 29 the high bits. For 3 input bytes that is 24 and 0.
			byte[] bits = wordsToBytes(new int[]
			{
				(int)(ctx.count << 3), (int)(ctx.count >> 29)
			}, 8);

			/* Pad out to 56 mod 64 */
			int index = (int)(ctx.count & 0x3f);
			// Pads so that the data reaches 56 mod 64, leaving room for the 8 length bytes. At
			// index 3, padLen is 53 and the input ends at 64 bytes with the length included; at
			// index 60, padLen is 60, so the total is 128, and a second block is needed.
			int padLen = (index < 56) ? (56 - index) : (120 - index);
			updateContext(ctx, padding, 0, padLen);

			/* Append length */
			updateContext(ctx, bits, 0, 8);
			
			finalState = ctx;
		}
		return wordsToBytes(finalState.state, 16);
	}

    /**
     * Return the digest as a string of lower case hex digits.
     */
    public final String toHexString()
    {
    	byte[] digest;
    	// Each byte becomes two characters, so the 16-byte digest gives 32 hex digits.
    	char[] result = new char[(digest = computeDigest()).length*2];

    	for (int i = 0, j = 0; i < digest.length; i++) {
    		// The shift promotes the byte to an int with sign extension, and the mask keeps only
    		// the high nibble; a byte of -1 gives "ff".
    		result[j++] = hexDigits[(digest[i] >>> 4) & 0x0f];
    		result[j++] = hexDigits[digest[i] & 0x0f];
    	}
    	return new String(result);
    }

    /**
     * Return the digest as a string of lower case hex digits grouped
     * into four groups of eight and delimited by braces:
     * {xxxxxxxx-xxxxxxxx-xxxxxxxx-xxxxxxxx} 
     */
    public final String toGroupedHexString()
    {
    	byte[] digest;
    	// The size is 32 hex digits plus 16/4 = 4 extra slots plus one more, giving 37. That
    	// covers the two braces and three dashes, because no dash follows the last group.
    	char[] data = new char[(digest = computeDigest()).length*2 +
    		digest.length/4 + 1];
    	int i = 0, j = 0;

		data[j++] = '{';
		while (i < digest.length) {
    		data[j++] = hexDigits[(digest[i] >>> 4) & 0x0f];
    		data[j++] = hexDigits[digest[i] & 0x0f];
			// The dash goes in after the 4th, 8th and 12th bytes; the i < digest.length test skips
			// it after the 16th byte, where the closing brace belongs.
			if (i++ % 4 == 3 && i < digest.length)
				data[j++] = '-';
    	}
		data[j] = '}';
    	return new String(data);
    }

    /**
     * Check if a string is a valid grouped hex digest of the form
     * {xxxxxxxx-xxxxxxxx-xxxxxxxx-xxxxxxxx}, with hex digits in either case.
     */
    public static boolean matchesFormat(String digest)
    {
    	byte[] bytes;
    	int len;
    	
    	// The string is compared by the bytes of its default-charset encoding. A character that
    	// encodes to more than one byte changes the length, and the check then fails. A null
    	// argument throws NullPointerException.
    	if ((len = (bytes = digest.getBytes()).length) != formatMask.length)
    		return false;
    	
    	for (int i = 0; i < len; i++) {
    		if (formatMask[i] == '?') {
	    		// Rejects any byte outside 0-9, A-F and a-f, so hex digits in either case pass.
	    		if (bytes[i] < '0' || bytes[i] > '9' && bytes[i] < 'A' ||
	    			bytes[i] > 'F' && bytes[i] < 'a' || bytes[i] > 'f')
	    		{
	    			return false;
	    		}
    		}
    		else if (bytes[i] != formatMask[i])
    			return false;
    	}
		return true;
    }
}
