/*
 * Packs single bits, most significant first, into words of bitWidth bits and stores each finished
 * word low byte first into dataBuffer. Raw bytes from writeByte land after the slot reserved for
 * the current word. init sets the width and rewinds the positions, encodeBit and writeByte fill
 * the buffer, and flush pads and stores the last word. reset and encodeMatch drive an
 * LzMatchFinder and copy its match results into the bitCount fields.
 */
package velsato.ide;

public final class BitEncoder {

  public Interval model=new Interval();

  public int[] probabilities=new int[16];
  
  public int rangeLow;
  public int rangeHigh;

  public int pending;
  public int bytesPerWord;
  public int bitWidth;
  public int currentBits;
  public int bitsInCurrent;
  
  public int wordStart;
  public int wordEnd;

  /**
   * Must be assigned before encodeBit, writeByte or flush, which index into it directly.
   */
  public byte[] dataBuffer=null;
  public byte[] outputBuffer;
  
  public int bitCountA;
  public int bitCountB;
  public int bitCountC;
  
  public int matchCount;
  
  public long totalIn;
  public long totalOut;
  public long checksum;

  public BitEncoder() {
    // intentionally left blank
  }

  public final void reset(LzMatchFinder matchFinder, int type) {
    matchFinder.inputStream=this;
    rangeLow=0;
    matchCount=0;
    totalOut=0L;
    totalIn=0L;
    checksum=0L;
    matchFinder.initialize();
  }
  
  public final void encodeMatch(LzMatchFinder matchFinder, int type, int matchLength) {
    if (matchLength > 0) {
      // For a positive matchLength the finder skips type - matchLength positions, and one more
      // position is counted than in the else branch.
      matchFinder.skip(type - matchLength);
      matchCount += (type - matchLength) + 1;
    }
    else
      matchCount += type - matchLength;
    // The finder's matchLength is forced to 1 before the search, and the search's length and
    // distance are then copied into bitCountB and bitCountC.
    matchFinder.matchLength=1;
    matchFinder.insertAndFind();
    bitCountB = matchFinder.matchLength;
    bitCountC = matchFinder.matchDistance;
    matchFinder.moveWindow();
    // A negative currentByte after the window moves zeroes bitCountA and bitCountB; otherwise
    // bitCountA is lookAhead plus one.
    if (matchFinder.currentByte < 0) {
      bitCountA=0;
      bitCountB=0;
    }
    else
      bitCountA = matchFinder.lookAhead + 1;
  }
  
  public final void init(int dataSource, int bits) {
    // Passing -1 keeps the previous width; otherwise the width sets the bytes per word, so 16
    // gives 2.
    if (bits != -1) {
      this.bitWidth=bits;
      this.bytesPerWord=bits / 8;
    }
    currentBits=0;
    bitsInCurrent=0;
    wordStart=0;
    wordEnd=0;
  }
  
  /**
   * Writes one byte below 16 bits, two bytes for 16 to 31 and four only for exactly 32, starting
   * at wordStart.
   */
  private void flushWord() {
    int pos=wordStart;
    int val=currentBits;
    dataBuffer[pos + 0]=(byte)(val >> 0);
    if (bitWidth >= 16) {
      dataBuffer[pos + 1]=(byte)(val >> 8);
      if (bitWidth == 32) {
        dataBuffer[pos + 2]=(byte)(val >> 16);
        dataBuffer[pos + 3]=(byte)(val >> 24);
      }
    }
  }
  
  public final void encodeBit(int bit) {
    // A full word is stored only when the next bit arrives, so the last word stays in currentBits
    // until flush.
    if (bitsInCurrent < bitWidth) {
      // Starting a new word reserves bytesPerWord bytes at wordEnd; bytes written by writeByte go
      // after this slot.
      if (bitsInCurrent == 0) {
        wordStart=wordEnd;
        wordEnd += bytesPerWord;
      }
      currentBits=(currentBits << 1) + bit;
      ++bitsInCurrent;
    } else {
      flushWord();
      wordStart=wordEnd;
      wordEnd += bytesPerWord;
      currentBits=bit;
      bitsInCurrent=1;
    }
  }
  
  public final void writeByte(int value) {
    dataBuffer[wordEnd]=(byte)value;
    wordEnd++;
  }
  
  /**
   * Pads with fillBit up to bitWidth and stores the word. With width 8 holding 101 and fillBit 0,
   * it stores 0xA0. wordStart is rewound but wordEnd is kept, so wordEnd still marks how many
   * bytes were written.
   */
  public final void flush(int fillBit) {
    if (bitsInCurrent > 0) {
      while (bitsInCurrent != bitWidth) {
        encodeBit(fillBit);
      }
      flushWord();
      bitsInCurrent=0;
    }
    wordStart=0;
  }

}
