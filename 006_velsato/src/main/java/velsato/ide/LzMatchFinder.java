package velsato.ide;

/**
 * The <code>LzMatchFinder</code> finds matches in a sliding window using hash
 * chains.
 * 
 */
public final class LzMatchFinder {

  /**
   * Hashes the next three bytes into a 16-bit value.
   */
  private static int hash3(byte[] buffer, int pos) {

    /* Combine the next three bytes into one integer. */
    int data = (int) buffer[pos++] & 0xFF;
    // Each byte is shifted in by HASH_SHIFT, which yields 18 bits. Bytes 1,2,3 give
    // (1<<10)^(2<<5)^3 = 1091, and 1091*40799 >> 5 & 0xFFFF = 14734, an index into the 65536-entry
    // tables. Reads pos through pos+2.
    data = data << HASH_SHIFT ^(int) buffer[pos++] & 0xFF;
    data = data << HASH_SHIFT ^(int) buffer[pos] & 0xFF;  // 18 bit

    /* Hash the integer derived from the next 3 bytes. */
    return data * 40799 >> 5 & 0xFFFF;                  // 16 bit
  }

  /**
   * Hashes the next two bytes into a 16-bit value.
   */
  private static int hash2(byte[] buffer, int pos2) {
    // The first byte goes in the low 8 bits and the second in the high 8, so all 65536 hash2Head
    // slots are reachable.
    return (int) buffer[pos2] & 0xFF ^ ((int) buffer[pos2 + 1] & 0xFF) << 8;
  }

   /**
    * Shift applied per byte in <code>hash3</code>.
    */
  private static final int HASH_SHIFT = 5;
  
  /**
   * <code>matchPosition</code>
   */
  public int matchDistance, matchLength, matchPosition = Integer.MAX_VALUE;

  /**
   * <code>buffer</code>
   */
  private byte[] buffer;

  /**
   * <code>writePos</code>
   */
  private int writePos;

  /**
   * <code>readPos</code>
   */
  private int readPos;

  /**
   * <code>pendingPos</code>
   */
  private int pendingPos;

  /**
   * <code>bufferLimit</code>
   */
  private int bufferLimit;

  /**
   * <code>cyclicSize</code>
   */
  private int cyclicSize;

  /**
   * Field <code>cutValue</code>
   */
  public int cutValue;

  /**
   * Field <code>lookAhead</code>
   */
  public int lookAhead;

  /**
   * <code>niceLength</code>
   */
  public int niceLength;

  /**
   * <code>dictSize</code>
   */
  public int dictSize = 0;

  /**
   * <code>currentByte</code>
   */
  public int currentByte;

  /**
   * <code>initialPos</code>
   */
  private int initialPos;

  /**
   * <code>extraBufferSize</code>
   */
  public int extraBufferSize = 0;

  /**
   * <code>hashHead</code>
   */
  private int hashHead[];

  /**
   * <code>hashChain</code>
   */
  private int hashChain[];

  /**
   * <code>matchLengths</code>
   */
  private int matchLengths[];

  /**
   * <code>hashCounts</code>
   */
  private int hashCounts[];

  /**
   * <code>hash2head[1 &lt;&lt; 16 == 65536]</code>
   */
  private int hash2Head[];

  /**
   * <code>inputStream</code>
   */
  public BitEncoder inputStream;

  /**
   * @return the latest position stored for the given hash value.
   */
  private int getHead(int hvalue) {
    return hashHead[hvalue];
  }

  private void decrementCyclic() {
    cyclicSize--;
  }

  /**
   * Inserts num positions into both hash tables without searching, then advances one byte each
   * time. num <= 0 does nothing.
   */
  public final void skip(int num) {

    if (num > 0) {
      do {
        decrementCyclic();
        int hsh3 = hash3(buffer, readPos);
        hashChain[readPos] = getHead(hsh3);
        hashHead[hsh3] = readPos;
        // extraBufferSize+1 exceeds any reachable match length, because lookAhead is capped at
        // extraBufferSize. findMatch therefore never stops early at such a position.
        matchLengths[readPos] = extraBufferSize + 1;

        /* Count the insertions for this hash value */
        hashCounts[hsh3]++;

        int hsh2 = hash2(buffer, readPos);
        // The two-byte head is updated only after hashing, so a lookup finds an earlier occurrence
        // and not this one.
        hash2Head[hsh2] = readPos;

        /* Advance the input stream by one byte */
        moveWindow();

      }
      while (--num > 0);
    }
  }

  /**
   * Searches the hash chain starting at <code>prim</code> for a longer match,
   * visiting at most <code>truncated</code> entries.
   */
  private void findMatch(int prim, int truncated) {

    /* Retrieve the current length */
    int currentLength = matchLength;
    byte buf[] = buffer;
    int posLimit = readPos;
    // A length never passes readPos + lookAhead, so matches stay within the buffered input.
    int posLimit2 = readPos + lookAhead;

    /* Quickly pick out a byte of the current best match */
    byte b2 = buf[posLimit + currentLength - 1];

    while (truncated-- > 0) {

      /*
       * Check a few bytes first before comparing the whole match.
       */
      if (buf[prim + currentLength - 1] == b2 && buf[prim + currentLength] == buf[posLimit + currentLength] && buf[prim + 0] == buf[posLimit + 0] && buf[prim + 1] == buf[posLimit + 1] && buf[prim + 2] == buf[posLimit + 2]) {

        /* Count the number of matching bytes */
        int m2 = posLimit + 2;
        int m1 = prim + 2;

        while (++m2 < posLimit2 && buf[m2] == buf[m1 + 1])
          m1++;

        // Length is the end of the loop minus readPos; stopping at readPos+7 gives 7.
        int returnValue = m2 - posLimit;

        /* If new length is longer, use current */
        if (returnValue > currentLength) {
          currentLength = returnValue;
          matchLength = currentLength;
          matchPosition = prim;

          /* The match reaches the end of the look-ahead */
          if (currentLength == lookAhead)
            return;

          /* The match is long enough */
          if (currentLength >= niceLength)
            return;

          /* Stop when the match exceeds the length stored for this position */
          if (currentLength > matchLengths[prim])
            return;

          // The quick-reject byte moves to the last byte of the new best length.
          b2 = buf[posLimit + currentLength - 1];
        }
      }

      /* Grab next node in chain */
      prim = hashChain[prim];
    }
  }

  private boolean checkHash2Match() {
    int pos = hash2(buffer, readPos);
    int pos2 = hash2Head[pos];
    // A true result only lets insertAndFind search the three-byte chain. A length-2 match is set
    // only when nothing longer is known.
    if (pos2 == -1)
      return false;

    if (matchLength < 2) {
      matchLength = 2;
      matchPosition = pos2;
    }
    return true;
  }

  /**
   * @return the distance between the given and the current position.
   */
  private int distanceOf(int position) {
    /*
     * Position lies before the current position.
     */
    if (readPos > position && position >= 0)
      return readPos - position;

    /*
     * Position lies behind the current position in the cyclic buffer.
     */
    return bufferLimit - (position - readPos);
  }

  public final void insertAndFind() {

    /* Calculate the hash_triple-index. */
    int hsh3 = hash3(buffer, readPos);

    /* Get predecessor */
    int pos3 = getHead(hsh3);
    // The previous head is read before hashHead is overwritten, so the chain starts at the last
    // earlier position with this hash.
    hashChain[readPos] = pos3;

    /* Increase the current hash-counter. */
    int truncated = hashCounts[hsh3]++;

    /*
     * Limit the number of chain entries to search.
     */
    if (truncated > cutValue && cutValue > 0) {
      // Entries searched equal the earlier insertions under this hash, capped at cutValue (2048
      // after initialize). A cutValue of 0 or less leaves the count uncapped.
      truncated = cutValue;
    }

    /* Assign current symbol position to hasher-entry */
    hashHead[hsh3] = readPos;

    /* Retrieve current byte. */
    currentByte = (int) buffer[readPos] & 0x00FF;

    // Kept so a longer match found below can be told apart from the old one.
    int lengthBak = matchLength;

    /*
     * The current match already reaches the look-ahead.
     */
    if (matchLength >= lookAhead) {

      /* No more input */
      if (lookAhead == 0)
        currentByte = -1;

      /* Reset the match distance */
      matchDistance = 0;

      matchLengths[readPos] = extraBufferSize + 1;
    }

    else {

      // checkHash2Match runs even with less than 3 bytes of look-ahead. The chain search needs 3
      // bytes because hash3 reads three.
      if (checkHash2Match() && lookAhead >= 3) {
        findMatch(pos3, truncated);
      }

      /*
       * Update the distance if a longer match was found.
       */
      if (matchLength > lengthBak)
        matchDistance = distanceOf(matchPosition);
        // This line sits outside the if above, so every searched position stores the current best
        // length.
        matchLengths[readPos] = matchLength;

    }

    decrementCyclic();

    int hsh2 = hash2(buffer, readPos);
    hash2Head[hsh2] = readPos;
  }

  public final void moveWindow() {

    int raw;
    if (inputStream.rangeHigh < inputStream.pending) {
      raw = (int) inputStream.outputBuffer[inputStream.rangeHigh] & 0x00FF;
      inputStream.rangeHigh++;
    }
    else
      raw = -1;

    /*
     * Make sure there is a next byte before bothering to actually fill the
     * buffer
     */
    if (raw < 0) {

      /* End of input: shrink the look-ahead */
      if (lookAhead > 0) {
        // Past the end of input the look-ahead shrinks by one per step. At 0, insertAndFind
        // reports currentByte as -1.
        lookAhead--;
      }
    }

    /* Store the byte. */
    else {
      buffer[writePos] = (byte) raw;
      if (writePos < extraBufferSize)
        buffer[writePos + bufferLimit] = (byte) raw;
    }

    /* Advance the positions and wrap around */
    if (++writePos == bufferLimit) {
      // All three positions wrap at bufferLimit (dictSize + extraBufferSize) and must advance
      // together.
      writePos = 0;
    }
    if (++readPos == bufferLimit) {
      readPos = 0;
    }

    if (++pendingPos == bufferLimit)
      pendingPos = 0;
  }

  public final void initialize() {

    /* Release previous buffers */
    buffer = null;
    hashHead = null;
    hashChain = null;
    matchLengths = null;
    hashCounts = null;
    hash2Head = null;

    // Zero means use the defaults: 1<<23 for the dictionary and 2048 for the extra size. Together
    // they give an 8,392,704-byte buffer and 8,390,656-entry chains.
    if (dictSize == 0) {
      dictSize = (1 << 23);
    }

    if (extraBufferSize == 0) {
      extraBufferSize = 1 << 11;
    }

    buffer = new byte[dictSize + extraBufferSize + extraBufferSize];
    // The 1<<16 sizes match the 16-bit output of hash3 and hash2.
    hashHead = new int[1 << 16];
    hashChain = new int[dictSize + extraBufferSize];
    matchLengths = new int[dictSize + extraBufferSize];
    hashCounts = new int[1 << 16];
    hash2Head = new int[1 << 16];

    /*
     * Maximum number of chain entries searched.
     */
    cutValue = (1 << 11);

    /*
     * Match length at which the search stops.
     */
    niceLength = extraBufferSize;

    bufferLimit = dictSize + extraBufferSize;
    // cyclicSize counts down by one per inserted position.
    cyclicSize = dictSize;

    for (int i = 0; i < hash2Head.length; i++) {
      hash2Head[i] = -1;
    }

    writePos = 0;
    readPos = writePos;
    initialPos = writePos;

    /* Fill the buffer with the first input bytes */
    lookAhead = inputStream.pending - inputStream.rangeHigh;
    // The first look-ahead is all available input capped at extraBufferSize, copied in one block.
    if (lookAhead > 0) {

      /* Get chunk of raw input */
      if (lookAhead > extraBufferSize) {
        lookAhead = extraBufferSize;
      }

      System.arraycopy(inputStream.outputBuffer, inputStream.rangeHigh, buffer, writePos, lookAhead);

      // Advance stream positions
      inputStream.rangeHigh += lookAhead;
      writePos += lookAhead;
    }

    if (writePos == bufferLimit)
      writePos = 0;

    pendingPos = initialPos;

    // initialPos is 0, so with the defaults pendingPos starts at bufferLimit - dictSize = 2048.
    if (pendingPos >= cyclicSize)
      pendingPos -= cyclicSize;
    else
      pendingPos += bufferLimit - cyclicSize;
  }
  
}
