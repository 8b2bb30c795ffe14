package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a node within a plain directory structure.
 */
public class Jcar3Entry implements Comparable, SizedElement {

  private static final Log log = LogFactory.getLog("velsato.framework.archive.jcar.JCAREntry");

  /**
   * Entry represents a directory
   */
  private static final int TYPE_DIR = 0x0;

  /**
   * Entry represents a file
   */
  private static final int TYPE_FILE = 0x1;

  /**
   * Entry type ist directory|file
   */
  private int entryType;

  /**
   * Time stamp
   */
  private int dosTime;

  /**
   * Header offset
   */
  private int offset = 0;

  /**
   * Children index
   */
  private int index = 0;

  /**
   * Is this entry compressed?
   */
  private boolean compressed = false;

  /**
   * Entry name
   */
  public String name;

  /**
   * Array of raw data
   */
  private byte[] rawData;

  /**
   * Array of compressed data
   */
  private byte[] compressedData;

  /**
   * Array of children (if entry is a directory)
   */
  private List children;

  /**
   * Standard constructor
   */
  public Jcar3Entry(String n, File file, boolean compress) throws ArchiveException {
    /*
     * Check if this is a non-existing file or a directory
     */
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());

    // DOS date layout: year minus 1980 in bits 9-15, month 1-12 in bits 5-8, day in bits 0-4. Only
    // the date is kept, and the 7-bit year wraps 128 years after 1980.
    dosTime = (cal.get(Calendar.YEAR) - 1980) << 9 & 0xFE00;
    dosTime |= ((cal.get(Calendar.MONTH) + 1) << 5) & 0x01E0;
    dosTime |= (cal.get(Calendar.DAY_OF_MONTH)) & 0x1F;

    // Anything that is not a regular file, including a path that does not exist, becomes an empty
    // directory entry.
    if (file.isFile()) {
      try {
        // Read raw bytes
        byte[] buffer;

        //Allocate buffer
        buffer = new byte[100];

        //Create stream
        FileInputStream reader = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //Raw data
        int bytesRead;
        try {
          while ((bytesRead = reader.read(buffer)) > 0) {
            baos.write(buffer, 0, bytesRead);
          }
        } finally {
          // Close stream
          reader.close();
        }
        baos.close();

        // Store data
        name = n;
        entryType = TYPE_FILE;
        rawData = baos.toByteArray();
        children = null;
        compress(compress);
      } catch (Exception ex) {
        throw new ArchiveException(ex);
      }
    } else {
      name = n;
      entryType = TYPE_DIR;
      rawData = null;
      children = new ArrayList();
    }
  }

  /**
   * Standard constructor
   */
  public Jcar3Entry(String n, byte[] dataBytes, boolean compress) throws ArchiveException {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());

    dosTime = (cal.get(Calendar.YEAR) - 1980) << 9 & 0xFE00;
    dosTime |= ((cal.get(Calendar.MONTH) + 1) << 5) & 0x01E0;
    dosTime |= (cal.get(Calendar.DAY_OF_MONTH)) & 0x1F;
    try {
      name = n;
      entryType = TYPE_FILE;
      rawData = dataBytes;
      children = null;
      compress(compress);
    } catch (Exception ex) {
      throw new ArchiveException(ex);
    }
  }

  /**
   * Compress data in RAM
   */
  public final void compress(boolean doCompress) throws IOException {
    int count;
    ByteArrayOutputStream baos;
    DataOutputStream dos;

    if (compressedData != null || !doCompress) {
      compressed = doCompress;
      return;
    }
    try {
      // Number of segements
      count = rawData.length / 512;
      if (rawData.length % 512 != 0) {
        count++;
      }

      // Alloc data
      byte[][] compressedData = new byte[count][512 * 2];
      final int[] segmentSizes = new int[count];

      log.debug("Generated segemnts " + segmentSizes.length);

      final byte[] b2 = new byte[512];  // rawData buffer
      for (int i = 0; i < count; i++) {
        int len = (rawData.length - i * 512) < 512 ? rawData.length - i * 512 : 512;
        System.arraycopy(rawData, i * 512, b2, 0, len);
        segmentSizes[i] = LzmaEncoder.compress(b2, compressedData[i], 10, null, this);
        // A segment that does not shrink is stored raw with bit 15 set. Sizes stay at most 512, so
        // the low 15 bits always hold them.
        if (segmentSizes[i] >= len) {
          log.debug("  Unable to compress " + segmentSizes[i] + ">=" + len);
          System.arraycopy(rawData, i * 512, compressedData[i], 0, len);
          segmentSizes[i] = len | 32768;
        }
        log.debug("  Segement " + i + ":" + Integer.toHexString(segmentSizes[i]));
      }

      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      try {
        // Write size of compressed data
        dos.writeInt(rawData.length);
        dos.writeInt(segmentSizes.length);

        // Write segment sizes
        for (int i = 0; i < segmentSizes.length; i++) {
          dos.writeShort((short) segmentSizes[i]);
        }

        // Write segment data
        int length;
        for (int i = 0; i < segmentSizes.length; i++) {
          length = segmentSizes[i] & 32767;
          // Bit 15 only flags a raw segment; the mask recovers its length.
          baos.write(compressedData[i], 0, length);
        }
      } catch (IOException ex) {
        throw ex;
      } finally {
        baos.close();
        dos.close();
      }

      // Determine and set compressed data
      this.compressedData = baos.toByteArray();
    } catch (CompressionOverflowException ex) {
      log.debug("Compressed file bigger than source data! Storing uncompressed." + ex);
      compressed = false;
      return;
    }

    // Use compressed data if it is actually smaller than raw byte array
    compressed = rawData.length > compressedData.length;
  }

  /**
   * Add a children to directory
   *
   * @param child children to add
   *
   * @return true if child has been added to directory, false otherwise (e.g. if
   * name already exists)
   *
   * @throws ArchiveException if the child is not a supported entry
   */
  public final boolean addChild(Jcar3Entry child) throws ArchiveException {
    // For a non-null argument this check always passes; a null child fails it and throws.
    if (!(child instanceof Jcar3Entry)) {
      throw new ArchiveException("Wrong version of JCAREntry!");
    }

    // Entries are only allowed as children of directories
    if (entryType == TYPE_DIR) {
      // Names are compared exactly; a duplicate is rejected, not replaced.
      for (Jcar3Entry jcarEntry : (List<Jcar3Entry>) children) {
        if (child.getName().equals(jcarEntry.name)) {
          return false;
        }
      }

      // Store in children array
      children.add(child);
      return true;
    } else {
      // Cannot add a child to a file
      return false;
    }
  }

  /**
   * Return current name
   *
   * @return the name of this entry
   */
  public final String getName() {
    return name;
  }

  /**
   * Returns the total size of this node in bytes, including its data or
   * children.
   *
   * @return size of this node
   */
  public final int getTotalSize() {
    int result = 0;

    // Entry size is header size + size of data
    try {
      // 15 fixed header bytes (1+4+4+2+2+2, as writeHeader writes them), plus the 2-byte length
      // prefix of writeUTF, plus the name bytes.
      result = 15 + name.getBytes("UTF-8").length + 2;
    } catch (UnsupportedEncodingException ex) {
      // Should never happen
      result = 15 + name.getBytes().length + 2;
    }

    // Size of data differs, if this is a file or a directory
    if (isFile()) {
      if (compressed) {
        result += compressedData.length; // Compressed data length
      } else {
        result += rawData.length; // Uncompressed data length
      }
    } else {
      // Add length of child headers
      for (Jcar3Entry child : (List<Jcar3Entry>) children) {
        result += child.getTotalSize();
      }

      // Add child offsets (4 bytes per child + 4 bytes for the child number)
      result += (children.size() + 1) * 4;
    }
    return result;
  }

  /**
   * Test if entry represents a file.
   *
   * @return true if entry rpresents a file, false otherwise
   */
  public final boolean isFile() {
    return (entryType == TYPE_FILE);
  }

  /**
   * Test if entry represents a directory.
   *
   * @return true if entry represents a directory, false otherwise
   */
  public final boolean isDirectory() {
    return (entryType == TYPE_DIR);
  }

  /**
   * Compares the name bytes of this entry with those of another entry.
   *
   * @return negative, zero or positive value as for comparison
   */
  public final int compareData(Jcar3Entry entry) {
    byte[] b1, b2;
    int result;

    b1 = getNameBytes();
    b2 = entry.getNameBytes();

    for (int i = 0; i < Math.min(b2.length, b1.length); i++) {
      // Bytes compare as signed values, so names with bytes of 0x80 or above sort before plain
      // ASCII. A name that is a prefix of another sorts first.
      if (b2[i] == b1[i]) {
        continue;
      }
      result = b1[i] - b2[i];
      return result;
    }
    return b1.length - b2.length;
  }

  /**
   * Returns byte array of current name
   *
   * @return byte array containing all bytes of current name
   */
  public final byte[] getNameBytes() {
    try {
      return name.getBytes("UTF-8");
    } catch (UnsupportedEncodingException ex) {
      // Should never happen, but just in case
      // Only print warning, because this is not a severe error
      System.err.println("WARNING: UTF-8 encoding is not supported, using default.");
      return name.getBytes();
    }
  }

  /**
   * Write the children count and offsets, and assign offset and index to each
   * child
   */
  public final void writeChildrenHeaders(DataOutputStream writer) throws IOException {
    int offset;

    // The first child follows this directory's own header, so offsets are relative to the start of
    // this entry.
    offset = 15 + getNameBytes().length + 2 + (children.size() + 1) * 4;

    writer.writeInt(children.size());

    for (int i = 0; i < children.size(); i++) {
      Jcar3Entry current = (Jcar3Entry) children.get(i);
      // The child's offset is stored negated and only shows in the child's own header, so a
      // parent's header must be written before its children's.
      current.offset = (offset) * -1;
      current.index = i;
      writer.writeInt(offset);
      offset += current.getTotalSize();
    }
  }

  /**
   * Write header for current entry
   *
   * @param out output stream for writing header
   */
  public final void writeHeader(final OutputStream out) throws IOException {
    DataOutputStream writer;
    short type1 = 0;

    writer = new DataOutputStream(out);
    switch (entryType) {
      case TYPE_DIR:
        type1 = TYPE_DIR;
        break;
      case TYPE_FILE:
        type1 = TYPE_FILE;
        break;
    }

    //Set bit indicating compressed data
    if (compressed) {
      // Bit 2 marks compressed file data; bit 0 is the file or directory type.
      type1 |= 0x4;
    }

    // Header
    // The header length is one byte; a longer header can't be told by it.
    if (15 + getNameBytes().length + 2 + (isDirectory() ? (children.size() + 1) * 4 : 0) > 255) {
      throw new IOException("Header of " + name + " is longer than 255 bytes");
    }
    if (isDirectory()) {
      //Entry size is header size + 4 bytes/supbdir
      writer.writeByte((15 + getNameBytes().length + 2 + ((children.size() + 1) * 4)));
    } else {
      writer.writeByte((15 + getNameBytes().length + 2));
    }
    writer.writeInt(getTotalSize());
    writer.writeInt(offset);
    writer.writeShort(index);
    writer.writeShort(type1);
    writer.writeShort(dosTime);
    writer.writeUTF(name);
    //Write children headers
    if (isDirectory()) {
      // Write children header
      writeChildrenHeaders(writer);
    }
  }

  /**
   * Compute checksum of this entry recursively
   *
   * @param sum checksum of parent directory
   *
   * @return checksum of current entry
   */
  public final int computeChecksum(int sum) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Sort all children before writing
    if (isDirectory()) {
      // Sorting here fixes the child order and offsets. writeTo does not sort and relies on this
      // having run first.
      Collections.sort(children);
    }
    // Just call the generic writing method with a byte output stream
    try {
      writeHeader(baos);

      // Compute checksum of header
      byte[] data = baos.toByteArray();
      for (int i = 0; i < data.length; i++) {
        sum = Checksum.update(sum, data[i]);
      }

      // Compute checksym of data (children)
      if (this.isDirectory()) {
        for (Jcar3Entry child : (List<Jcar3Entry>) children) {
          sum = child.computeChecksum(sum);
        }
      } // If it is a file, use its stored bytes
      else {
        if (compressed) {
          for (int i = 0; i < compressedData.length; i++) {
            sum = Checksum.update(sum, compressedData[i]);
          }
        } else {
          for (int i = 0; i < rawData.length; i++) {
            sum = Checksum.update(sum, rawData[i]);
          }

        }
      }
    } catch (IOException ex1) {
      throw ex1;
    } finally {
      baos.close();
    }
    return sum;
  }

  /**
   * Write entry recursively.
   *
   * @param out output stream
   */
  public final void writeTo(OutputStream out) throws IOException {
    // Write header
    writeHeader(out);

    // Write all children
    if (isDirectory()) {
      for (Jcar3Entry child : (List<Jcar3Entry>) children) {
        child.writeTo(out);
      }
    } // If it is a file, write its stored bytes
    else if (compressed) {
      out.write(compressedData);
    } else {
      out.write(rawData);
    }
  }

  @Override
  public final void add(Triplet be) {
  }

  @Override
  public final int getSize() {
    // LzmaEncoder uses this as the interval between progress reports; add ignores the reports.
    return 16384;
  }

  @Override
  public int compareTo(Object o) {
    // Any other type throws ClassCastException.
    return compareData((Jcar3Entry) o);
  }
}
