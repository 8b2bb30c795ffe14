/*
 * Compresses one input array into an output array as a stream of literal and match tokens written
 * through a BitEncoder. compress sets up the encoder and an LzMatchFinder, then loops while
 * ohc.bitCountA is positive, taking the candidate match length from bitCountB and the distance
 * from bitCountC. Each candidate is either counted into a pending literal run, replaced by a
 * cheaper later match (using matchPrice), or written with writeMatch after flushing the literal
 * run. ohc.rangeLow carries the previous match distance between calls, and probabilities[1], [3]
 * and [5] record the largest distance, match length and literal run seen.
 */
package velsato.ide;

/**
 * Facade class for compressing data segments into a bit stream.
 */
public final class LzmaEncoder {

    /**
     * Each value bit is followed by a 0, and the last bit by a 1. For l=5: l becomes 7, maxLen
     * stops at 8, and the bits are 1,0 then 1,1. Values 0 and 1 skip the loop and emit only l&1
     * and 1.
     */
    private static void writeLength(BitEncoder be, int l) {
        if (l >= 2) {
            int maxLen = 4;
            l += 2;
            do {
                maxLen = maxLen << 1;
            } while (l >= maxLen);
            int mask = maxLen >> 1;
            do {
                mask = mask >> 1;
                be.encodeBit((l & mask) != 0 ? 1 : 0);
                be.encodeBit(0);
            } while (mask > 2);
        }
        be.encodeBit(l & 1);
        be.encodeBit(1);
    }

    /**
     * Subtracts rising powers of four, then emits two value bits per step with a 0 between them,
     * ending with l&1 and a 1. For l=5: l becomes 3 and maxLen 8, giving bits 0,0,1 then 1,1.
     */
    private static void writeAlignedLength(BitEncoder be, int l) {
        if (l >= 2) {
            int maxLen = 2;
            do {
                l -= maxLen;
                maxLen = maxLen << 2;
            } while (l >= maxLen);
            do {
                int mask = maxLen >> 1;
                be.encodeBit((l & mask) != 0 ? 1 : 0);
                be.encodeBit(0);
                maxLen = mask >> 1;
                be.encodeBit((l & maxLen) != 0 ? 1 : 0);
            } while (maxLen > 2);
        }
        be.encodeBit(l & 1);
        be.encodeBit(1);
    }

    /**
     * Write a matching entry
     */
    private static void writeMatch(BitEncoder be, int matchLen, int matchDist) {
        // Matches longer than model.end are split recursively into pieces of model.end-3 at the
        // same distance until the rest fits.
        while (matchLen > be.model.end) {
            int l = be.model.end - 3;
            writeMatch(be, l, matchDist);
            matchLen -= l;
        }
        be.totalOut += matchLen;
        if (matchLen > be.probabilities[3]) {
            be.probabilities[3] = matchLen;
        }
        if (matchDist > be.probabilities[1]) {
            be.probabilities[1] = matchDist;
        }
        be.encodeBit(0);
        // A 0 flag marks a match; literals use 1. lenCode 0 means len is 4 or more and is followed
        // by writeLength(len-4). Example: length 5 at distance 300 gives len 4 and aligned length
        // 3, then byte (43<<1)|1 = 87, then bit 0 and writeLength(0).
        int len = matchLen - 1 - (matchDist > 1280 ? 1 : 0);
        int lenCode = len >= 4 ? 0 : len;
        // Repeating the previous distance costs only the 0,1 prefix plus two lenCode bits.
        if (matchDist == be.rangeLow) {
            be.encodeBit(0);
            be.encodeBit(1);
            be.encodeBit(lenCode > 1 ? 1 : 0);
            be.encodeBit(lenCode & 1);
        } else {
            writeAlignedLength(be, ((matchDist - 1) >> 7) + 1);
            be.writeByte(((matchDist - 1) & 127) << 1 | (lenCode > 1 ? 0 : 1));
            be.encodeBit(lenCode & 1);
        }
        if (len >= 4) {
            writeLength(be, len - 4);
        }
        be.rangeLow = matchDist;
    }

    /**
     * Write a literal entry
     */
    private static void writeLiterals(BitEncoder be, int p, int l) {
        // p indexes the input array, which compress stores in outputBuffer. Each byte is written
        // after a 1 flag.
        if (l == 0) {
            return;
        }
        be.totalIn += l;
        if (l > be.probabilities[5]) {
            be.probabilities[5] = l;
        }
        do {
            be.encodeBit(1);
            be.writeByte(be.outputBuffer[p++]);
        } while (--l > 0);
    }

    /**
     * Estimate the encoding cost of a match, or -1 if it cannot be encoded
     */
    private static int matchPrice(BitEncoder ohc, int matchLen, int matchDist) {
        // Uses the same reject rules as the compress loop. Example: length 10 at distance 300
        // without a repeat: 10+3 for the distance, +2, then +2 and +2 per halving of len 5, which
        // gives 21.
        if (matchLen < 2 || matchLen == 2 && matchDist > 1280) {
            return -1;
        }
        if (matchDist > ohc.model.start && ohc.model.start > 0) {
            return -1;
        }
        int len = matchLen - 2 - (matchDist > 1280 ? 1 : 0);
        int c = 0;
        if (matchDist == ohc.rangeLow) {
            c += 3;
        } else {
            c += 10;
            for (int k = ((matchDist - 1) >> 7); k > 0; k >>= 2) {
                c += 3;
            }
        }
        c += 2;
        if (len < 3) {
            return c;
        }
        for (c += 2, len -= 3; (len >>= 1) > 0; c += 2) {
        }
        return c;
    }

    /**
     * Returns the number of output bytes, or -1 when the buffer or dictionary limits are too
     * small. Overrunning output throws CompressionOverflowException.
     */
    public static int compress(byte[] input, byte[] output, int cl, Interval m, SizedElement sw) throws CompressionOverflowException {

        // The triplet reports progress to sw: first is the input length, second is ohc.rangeHigh
        // and third is ohc.wordEnd.
        Triplet triplet = new Triplet();
        triplet.first = input.length;
        triplet.third = 0;
        triplet.second = 0;

        // Set up the compressors
        final int len = input.length;
        final LzMatchFinder lz = new LzMatchFinder();
        final BitEncoder ohc = new BitEncoder();
        final MemoryConfig pcl = new MemoryConfig(cl);

        // Try to load the input and output
        ohc.outputBuffer = input;
        ohc.rangeHigh = 0;
        ohc.pending = len;
        ohc.dataBuffer = output;

        ohc.probabilities[4] = ohc.probabilities[2] = ohc.probabilities[0] = -1;
        if (m != null) {
            ohc.model = m;
        }

        try {
            ohc.init(0, 8);
        } catch (Throwable t) {
            throw t;
        }

        ohc.wordEnd = 0;
        int off, lrl = 0;
        off = ohc.rangeHigh;
        int flushPoint = 0;

        // Set up the match compressor
        lz.extraBufferSize = Math.min(2048, ohc.model.end);
        // The dictionary is capped at 1<<23, or taken from model.start when that is set. It
        // shrinks to max(len, 256) for short inputs, so a 512-byte segment gets 512.
        lz.dictSize = Math.min((1 << 23), pcl.pageSize);
        if (ohc.model.start != -1) {
            lz.dictSize = Math.min((1 << 23), ohc.model.start);
        }
        if (len < lz.dictSize) {
            lz.dictSize = Math.max(len, 256);
        }
        if (lz.extraBufferSize < 8 || lz.dictSize < 256) {
            return -1;
        }

        try {
            ohc.reset(lz, pcl.flags);
        } catch (Throwable t) {
            throw t;
        }

        if (pcl.romSize > 0) {
            lz.cutValue = pcl.romSize;
        }
        if (pcl.ramSize > 0) {
            lz.niceLength = pcl.ramSize;
        }
        if (ohc.model.end < lz.niceLength) {
            lz.niceLength = ohc.model.end;
        }

        // The previous distance starts at 1, so a first match at distance 1 takes the short repeat
        // form.
        ohc.rangeLow = 1;
        int lastFlush = 0;
        try {
            ohc.encodeMatch(lz, 0, 0);
        } catch (Throwable t) {
            throw t;
        }

        try {
            int dLen, rdLen;
            outer:
            while (ohc.bitCountA > 0) {
                dLen = ohc.bitCountB;
                rdLen = ohc.bitCountC;
                // off is captured only when a new literal run starts. It marks the input position
                // where the run begins.
                if (lrl == 0) {
                    off = ohc.rangeHigh - ohc.bitCountA;
                }
                // Candidates that cannot be encoded become one more literal, and the finder
                // advances by one byte.
                if (dLen < 2 || dLen == 2 && rdLen > 1280) {
                    lrl++;
                    lz.cutValue = pcl.romSize;
                    try {
                        ohc.encodeMatch(lz, 1, 0);
                    } catch (Throwable t) {
                        throw t;
                    }
                    continue;
                }
                if (rdLen > ohc.model.start && ohc.model.start >= 0) {
                    lrl++;
                    lz.cutValue = pcl.romSize;
                    try {
                        ohc.encodeMatch(lz, 1, 0);
                    } catch (Throwable t) {
                        throw t;
                    }
                    continue;
                }
                int l = 0;
                int fp = 0;
                // Lazy matching runs only for candidates shorter than ramWidth that do not repeat
                // the last distance.
                if (pcl.typeCode > 0 && dLen < pcl.ramWidth && rdLen != ohc.rangeLow) {
                    fp = matchPrice(ohc, dLen, rdLen);
                    l = Math.min(pcl.typeCode, dLen - 1);
                }
                // Lazy matching: check whether a later match is cheaper
                int z;
                for (z = 0; z < l && ohc.bitCountA > dLen; z++) {
                    if (dLen >= pcl.ramBanks) {
                        lz.cutValue = (pcl.romSize >> 2);
                    } else {
                        lz.cutValue = pcl.romSize;
                    }
                    try {
                        ohc.encodeMatch(lz, 1, 0);
                    } catch (Throwable t) {
                        throw t;
                    }
                    if (ohc.bitCountB >= 2) {
                        int pfp = -1;
                        // A later match wins when fp + 5*(z+1+newLen-dLen) exceeds pfp + 9*(z+1).
                        // For example, fp 21, z 0, newLen dLen+2 and pfp 15 give 36 > 24. The
                        // skipped bytes then join the literal run.
                        if ((pfp = matchPrice(ohc, ohc.bitCountB, ohc.bitCountC)) >= 0 && fp + 5 * (z + 1 + ohc.bitCountB - dLen) > pfp + 9 * (z + 1)) {
                            lrl += 1 + z;
                            ohc.checksum++;
                            continue outer;
                        }
                    }
                }
                writeLiterals(ohc, off, lrl);
                lrl = 0;
                writeMatch(ohc, dLen, rdLen);
                lz.cutValue = pcl.romSize;
                try {
                    ohc.encodeMatch(lz, dLen, 1 + z);
                } catch (Throwable t) {
                    throw t;
                }
                // With sw, the next report point moves forward by sw.getSize(). Without sw, one
                // report sets it to MAX_VALUE, so no further reports are made.
                if (ohc.rangeHigh > flushPoint) {
                    triplet.second = ohc.rangeHigh;
                    triplet.third = ohc.wordEnd;
                    if (sw != null) {
                        sw.add(triplet);
                        lastFlush += sw.getSize();
                        flushPoint = lastFlush;
                    } else {
                        flushPoint = Integer.MAX_VALUE;
                    }
                }
            }
            // The stream is ended by a 0 flag, the aligned length 1<<24 and the byte 255, followed
            // by a flush.
            writeLiterals(ohc, off, lrl);
            ohc.encodeBit(0);
            writeAlignedLength(ohc, (1 << 24));
            ohc.writeByte(255);
            ohc.flush(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new CompressionOverflowException("output buffer overflow!");
        }

        triplet.second = ohc.rangeHigh;
        triplet.third = ohc.wordEnd;
        if (sw != null) {
            sw.add(triplet);
        }

        // wordEnd is returned as the number of output bytes written.
        return ohc.wordEnd;
    }
}
