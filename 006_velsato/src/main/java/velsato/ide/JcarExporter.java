/*
 * Writes a module state as an archive to the output stream. The archive is a 24-byte header, then
 * a TLV block of the state's tag strings, then fill bytes up to a blockSize boundary, then the
 * entry tree encoded recursively by writeEntry. Each directory entry is built in memory after all
 * its children, because its header and child table need their sizes. File contents may be cut into
 * 512-byte segments and compressed. The header carries the total size, its complement, the offset
 * of the entry tree and a checksum of everything after the header.
 */
package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JcarExporter implements SizedElement {
   /**
    * Every padded region rounds up to a multiple of this value, so changing it changes the layout
    * of all archives written afterwards.
    */
   public static int blockSize = 4;
   private static final Log LOG =
      LogFactory.getLog("velsato.util.archive.njcar5.JCAR5Export");

   public final void exportTo(ModuleState state, OutputStream output) throws JcarException {
      try {
         LOG.info("Generating TLV");
         TlvWriter tlv = new TlvWriter(2);
         HashMap entries;
         Iterator tags = (entries = state.entries).keySet().iterator();

         while(tags.hasNext()) {
            DescriptorTag tag;
            LOG.info(
               "  adding Tag "
                  + Integer.toHexString((tag = (DescriptorTag)tags.next()).code)
                  + " ("
                  + tag.toString()
                  + ")");
            tlv.addString(tag.code, (String)entries.get(tag));
         }

         byte[] tlvBytes = tlv.toBytes();
         ByteArrayOutputStream entryBuffer = new ByteArrayOutputStream();
         DataOutputStream entryOut = new DataOutputStream(entryBuffer);
         // The root is written with position and index 0. Children get their values from their
         // parent in writeEntry.
         state.root.dataOffset = 0;
         state.root.position = 0;
         this.writeEntry(state.root, entryOut);
         entryOut.close();
         entryBuffer.close();
         byte[] entryBytes = entryBuffer.toByteArray();
         // Pads header plus TLV to the block size. With blockSize 4 and 37 TLV bytes, 61 bytes get
         // 3 fill bytes, so the entry tree starts at offset 64.
         byte[] padding =
            new byte[alignedPadding(24 + tlvBytes.length)];

         for(int i = 0; i < padding.length; ++i) {
            padding[i] = -86;
         }

         // The checksum is seeded with -1, fed every byte after the header in file order, and
         // inverted at the end. The header itself is not covered.
         int checksum = -1;

         for(int i = 0; i < tlvBytes.length; ++i) {
            checksum = Checksum.update(checksum, tlvBytes[i] & 255);
         }

         for(int i = 0; i < padding.length; ++i) {
            checksum = Checksum.update(checksum, padding[i] & 255);
         }

         for(int i = 0; i < entryBytes.length; ++i) {
            checksum = Checksum.update(checksum, entryBytes[i] & 255);
         }

         checksum = ~checksum;
         // The header is a magic int, two shorts, the total size, its complement, the offset of
         // the entry tree and the checksum, which is 24 bytes in all.
         int totalSize = 24 + tlvBytes.length + padding.length + entryBytes.length;
         DataOutputStream out;
         (out = new DataOutputStream(output)).writeInt(1245921618);
         out.writeShort(5);
         out.writeShort(0);
         out.writeInt(totalSize);
         out.writeInt(~totalSize);
         out.writeInt(24 + tlvBytes.length + padding.length);
         out.writeInt(checksum);
         out.write(tlvBytes);
         out.write(padding);
         out.write(entryBytes);
         out.close();
      } catch (IOException e) {
         throw new JcarException(e);
      }
   }

   public final int getSize() {
      return 16384;
   }

   public final void add(Triplet triplet) {
   }

   private static int alignedPadding(int length) {
      // Returns the fill needed to reach the next multiple. With block 4, 27 bytes need 1, and an
      // exact multiple needs 0.
      if (0 != length % blockSize) {
         return blockSize - length % blockSize;
      } else {
         return 0;
      }
   }

   /**
    * Cuts the data into 512-byte segments, zero-filling the last one, and compresses each segment.
    * The result holds the original length, the segment count, an offset table with one entry per
    * segment plus an end offset, and then the segment bytes.
    */
   private static byte[] compress(byte[] data, SizedElement element) throws CompressionOverflowException, IOException {
      LOG.info("compressing()");
      int segmentSize = 512;
      // Rounds up, so 1300 bytes give 3 segments, and the last one holds 276 bytes.
      int segmentCount = (data.length + segmentSize - 1) / segmentSize;
      LOG.debug("compressing: Generated segments " + segmentCount);
      byte[][] segments = new byte[segmentCount][segmentSize * 2];
      int[] sizes = new int[segmentCount];
      byte[] segment = new byte[segmentSize];

      int index;
      for(index = 0; index < segmentCount; ++index) {
         int length = data.length - index * segmentSize < segmentSize ? data.length - index * segmentSize : segmentSize;
         System.arraycopy(data, index * segmentSize, segment, 0, length);
         if (length < segmentSize) {
            for(int i = length; i < segmentSize; segment[i++] = 0) {
            }
         }

         sizes[index] =
            LzmaEncoder.compress(segment, segments[index], 10, null, element);
         // store the segment raw when compression does not help; the high bit marks it
         if (sizes[index] >= length) {
            LOG.debug("   ---> unable to compress " + sizes[index] + ">=" + length);
            System.arraycopy(data, index * segmentSize, segments[index], 0, length);
            sizes[index] = length | -2147483648;
         }

         LOG.debug(" compressed Segement " + index + ":" + sizes[index]);
      }

      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      try {
         out.writeInt(data.length);
         out.writeInt(segmentCount);
         // Offsets count from the start of the offset table, which is (count + 1) ints long. With
         // 3 segments, the first segment starts at 16.
         int offset = 4 * (segmentCount + 1);

         int size;
         for(index = 0; index < segmentCount; ++index) {
            size = sizes[index] & 2147483647;
            // The raw-segment bit from sizes is carried into the offset entry. The running offset
            // adds only the size without that bit.
            out.writeInt(offset | ((0 != (sizes[index] & -2147483648)) ? -2147483648 : 0));
            offset += size;
         }

         out.writeInt(offset);

         for(index = 0; index < segmentCount; ++index) {
            size = sizes[index] & 32767;
            buffer.write(segments[index], 0, size);
         }
      } catch (IOException e) {
         IOException error = e;
         throw error;
      }

      buffer.close();
      out.close();
      byte[] result = buffer.toByteArray();
      LOG.info("compressed size = '" + result.length + "'");
      return result;
   }

   private void writeEntry(Jcar5Entry entry, DataOutputStream out) throws JcarException {
      byte[] data = entry.content;
      int flags;
      // Flags are 0 for a directory, 1 for a stored file, and 5 when the file content was
      // compressed.
      if (entry.isDirectory()) {
         flags = 0;
      } else {
         flags = 1;
         if (entry.compressed) {
            try {
               data = compress(data, this);
               flags = 5;
            } catch (CompressionOverflowException e) {
               throw new JcarException(
                  "Error while compressing data: " + entry.name);
            } catch (IOException e) {
               throw new JcarException(e);
            }
         }
      }

      byte[] dataPadding;
      if (null != data) {
         dataPadding = new byte[alignedPadding(data.length)];

         for(int i = 0; i < dataPadding.length; ++i) {
            dataPadding[i] = -86;
         }
      } else {
         dataPadding = new byte[0];
      }

      byte[] nameBytes = JcarEntryExporter.withLengthPrefix(entry);
      byte[] headerPadding =
         new byte[alignedPadding(22 + nameBytes.length)];

      for(int i = 0; i < headerPadding.length; ++i) {
         headerPadding[i] = -86;
      }

      int headerSize = 22 + nameBytes.length + headerPadding.length;
      List children = entry.children;
      byte[] tablePadding = null;
      byte[][] childData = entry.isDirectory() ? new byte[children.size()][] : (byte[][])null;

      int totalSize;
      if (entry.isDirectory()) {
         // Children are sorted by their natural order, and both the table and the child data
         // follow that order, so the children must be Comparable.
         Collections.sort(children);
         // The table holds the child count plus one offset per child, so 2 children take 12 bytes.
         int tableSize = (children.size() + 1) * 4;
         int tablePaddingSize = alignedPadding(tableSize);
         tablePadding = new byte[tablePaddingSize];

         for(int i = 0; i < tablePadding.length; ++i) {
            tablePadding[i] = -86;
         }

         totalSize = headerSize + tableSize + tablePaddingSize;

         try {
            int childOffset = totalSize;

            for(int i = 0; i < children.size(); ++i) {
               Jcar5Entry child;
               (child = (Jcar5Entry)children.get(i)).position = -childOffset;
               child.dataOffset = i;
               ByteArrayOutputStream childBuffer = new ByteArrayOutputStream();
               DataOutputStream childOut = new DataOutputStream(childBuffer);
               this.writeEntry(child, childOut);
               childOut.close();
               childBuffer.close();
               childData[i] = childBuffer.toByteArray();
               childOffset += childData[i].length;
               totalSize += childData[i].length;
            }
         } catch (IOException e) {
            throw new JcarException(e);
         }
      } else {
         totalSize = headerSize + data.length + dataPadding.length;
      }

      try {
         out.writeShort(~headerSize);
         out.writeShort(headerSize);
         out.writeInt(totalSize);
         if (entry.isDirectory()) {
            out.writeInt(0);
         } else {
            // Holds the length of the stored data without fill bytes. When flags is 5, this is the
            // length of the compressed form.
            out.writeInt(data.length);
         }

         out.writeInt(entry.position);
         out.writeShort(entry.dataOffset);
         out.writeShort(flags);
         out.writeShort(JcarEntryExporter.toDosDate(entry.lastModified));
         out.write(nameBytes);
         out.write(headerPadding);
         if (entry.isDirectory()) {
            out.writeInt(children.size());

            for(int i = 0; i < children.size(); ++i) {
               out.writeInt(-((Jcar5Entry)children.get(i)).position);
            }

            out.write(tablePadding);
         }

         if (entry.isDirectory()) {
            for(int i = 0; i < children.size(); ++i) {
               out.write(childData[i]);
            }
         } else {
            out.write(data);
            out.write(dataPadding);
         }
      } catch (IOException e) {
         throw new JcarException(e);
      }
   }
}
