/*
 * Rebuilds one instruction object per call from a compact binary stream: a leading opcode byte
 * picks the instruction kind, and the bytes after it carry operand types, big-endian constant-pool
 * indexes, and jump or switch offsets. Operand types go through readType, which turns a one-byte
 * code into an OperandKind and then into a type object, while constant indexes are resolved
 * against the caller's ConstantPool. Branch and switch offsets are not set on the returned objects
 * but kept in a static weak map keyed by each object, which later code reads back through
 * getCachedList once deserialize has produced that key.
 */
package velsato.ide;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Holds only static members, so the offsets in valueCache are shared by every deserialize call in
 * the process.
 */
public final class StreamDecoder {
   // Offsets read from the stream for each branch instruction, looked up via getCachedList.
   private static WeakHashMap valueCache = new WeakHashMap();

   /**
    * Reads the bytes of exactly one instruction and leaves the stream at the start of the next, so
    * calls must follow stream order. The opcode is cast to byte, so read() values 128 to 255
    * become negative and, like -1 at end of stream, reach the default case and raise an
    * IOException.
    */
   public static final AttributeInfo deserialize(InputStream stream, final ConstantPool constantPool) throws IOException {
      byte opcode = (byte)stream.read();

      switch(opcode) {
         case 1:
            return NameRecord.create(readType(stream));
         case 2:
            return ConstRefInstruction.create(readType(stream));
         case 3:
            return MarkerRecordElement.create();
         case 4:
            return ClassRecord.create(readType(stream));
         case 5:
            return LoadConstant.create(readType(stream));
         case 6:
            // Constant-pool indexes are two bytes, high byte first: bytes 0x01 and 0x02 give (1 <<
            // 8) | 2 = 258, which is cast to short before the lookup.
            return ConstantRefInstruction.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 7:
            BaseDataSource type = readType(stream);
            CompareMode nanMode;
            // Any mode value outside 0 to 2, including -1 from an exhausted stream, ends in the
            // IOException below.
            int modeNr = stream.read();
            switch(modeNr) {
               case 0:
                  nanMode = CompareMode.GREATER;
                  break;
               case 1:
                  nanMode = CompareMode.LESS;
                  break;
               case 2:
                  nanMode = CompareMode.NONAN;
                  break;
               default:
                  throw new IOException("The number " + modeNr + " cannot be deserialized");
            }

            return NanCompareInstruction.create(type, nanMode);
         case 8:
            return ShortOperand.create(readType(stream));
         case 9:
            // A selector byte picks whether one, two or three operand types follow; Java evaluates
            // arguments left to right, so the readType calls consume the stream in parameter
            // order.
            byte insertPlace0 = (byte)stream.read();
            switch(insertPlace0) {
               case 0:
                  return AbstractTypeNode.createHeaderSection(readType(stream));
               case 1:
                  return AbstractTypeNode.createTwoOperandInstruction(readType(stream), readType(stream));
               case 2:
                  return AbstractTypeNode.createThreeOperandInstruction(readType(stream), readType(stream), readType(stream));
               default:
                  throw new IOException("The insertPlace " + insertPlace0 + " is invalid");
            }
         case 10:
            // Same layout as opcode 9: selector 0, 1 or 2 is followed by two, three or four
            // operand types, read in argument order.
            byte insertPlace1 = (byte)stream.read();
            switch(insertPlace1) {
               case 0:
                  return Dup2Instruction.dup2(readType(stream), readType(stream));
               case 1:
                  return Dup2Instruction.dup2x1(readType(stream), readType(stream), readType(stream));
               case 2:
                  return Dup2Instruction.dup2x2(readType(stream), readType(stream), readType(stream), readType(stream));
               default:
                  throw new IOException("The insertPlace " + insertPlace1 + " is invalid");
            }
         case 11:
            return Opcode11Instruction.create();
         case 12:
            return ByteWriteCommand.create();
         case 13:
            return ConstantPoolReference.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 14:
            return ClassRefInstruction.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 15:
            // Wide form: the offset is a full four-byte big-endian int rather than a short, and it
            // is kept in valueCache under the new object instead of on it.
            RelativeOffset relativeOffset = RelativeOffset.create();
            int offset0 = stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
            ArrayList list0 = new ArrayList();
            list0.add(Integer.valueOf(offset0));
            valueCache.put(relativeOffset, list0);
            return relativeOffset;
         case 16:
            OffsetRecord offsetRecord0 = OffsetRecord.create(readType(stream));
            // Two-byte offsets are cast to short and so are signed: bytes 0xFF and 0xFE give
            // 0xFFFE, stored as Integer -2.
            short jumpOffset0 = (short)(stream.read() << 8 | stream.read());
            ArrayList list1 = new ArrayList();
            list1.add(Integer.valueOf(jumpOffset0));
            valueCache.put(offsetRecord0, list1);
            return offsetRecord0;
         case 17:
            // Opcodes 17 to 27 share one pattern: create the instruction, some with a leading
            // operand type, read a signed two-byte offset, and store it as a one-element list in
            // valueCache keyed by that instance.
            ShortBranchElement shortJump17 = ShortBranchElement.create();
            short value17 = (short)(stream.read() << 8 | stream.read());
            ArrayList result17 = new ArrayList();
            result17.add(Integer.valueOf(value17));
            valueCache.put(shortJump17, result17);
            return shortJump17;
         case 18:
            BranchInstruction2 shortJump18 = BranchInstruction2.create();
            short value18 = (short)(stream.read() << 8 | stream.read());
            ArrayList result18 = new ArrayList();
            result18.add(Integer.valueOf(value18));
            valueCache.put(shortJump18, result18);
            return shortJump18;
         case 19:
            ConditionalJump shortJump19 = ConditionalJump.create();
            short value19 = (short)(stream.read() << 8 | stream.read());
            ArrayList result19 = new ArrayList();
            result19.add(Integer.valueOf(value19));
            valueCache.put(shortJump19, result19);
            return shortJump19;
         case 20:
            UnconditionalJump shortJump20 = UnconditionalJump.create();
            short value20 = (short)(stream.read() << 8 | stream.read());
            ArrayList result20 = new ArrayList();
            result20.add(Integer.valueOf(value20));
            valueCache.put(shortJump20, result20);
            return shortJump20;
         case 21:
            JumpInstruction typedJump21 = JumpInstruction.create(readType(stream));
            short value21 = (short)(stream.read() << 8 | stream.read());
            ArrayList result21 = new ArrayList();
            result21.add(Integer.valueOf(value21));
            valueCache.put(typedJump21, result21);
            return typedJump21;
         case 22:
            LoadOffsetInstruction typedJump22 = LoadOffsetInstruction.create(readType(stream));
            short value22 = (short)(stream.read() << 8 | stream.read());
            ArrayList result22 = new ArrayList();
            result22.add(Integer.valueOf(value22));
            valueCache.put(typedJump22, result22);
            return typedJump22;
         case 23:
            ShortJump23 shortJump23 = ShortJump23.create();
            short length0 = (short)(stream.read() << 8 | stream.read());
            ArrayList result23 = new ArrayList();
            result23.add(Integer.valueOf(length0));
            valueCache.put(shortJump23, result23);
            return shortJump23;
         case 24:
            ShortJump24 shortJump24 = ShortJump24.create();
            short length1 = (short)(stream.read() << 8 | stream.read());
            ArrayList result24 = new ArrayList();
            result24.add(Integer.valueOf(length1));
            valueCache.put(shortJump24, result24);
            return shortJump24;
         case 25:
            RelativeJump relativeJump = RelativeJump.create();
            short length2 = (short)(stream.read() << 8 | stream.read());
            ArrayList result25 = new ArrayList();
            result25.add(Integer.valueOf(length2));
            valueCache.put(relativeJump, result25);
            return relativeJump;
         case 26:
            RelativeJumpWide relativeJumpWide = RelativeJumpWide.create();
            short value26 = (short)(stream.read() << 8 | stream.read());
            ArrayList result10 = new ArrayList();
            result10.add(Integer.valueOf(value26));
            valueCache.put(relativeJumpWide, result10);
            return relativeJumpWide;
         case 27:
            BranchInstruction branchInstruction0 = BranchInstruction.create(readType(stream));
            short value27 = (short)(stream.read() << 8 | stream.read());
            ArrayList list2 = new ArrayList();
            list2.add(Integer.valueOf(value27));
            valueCache.put(branchInstruction0, list2);
            return branchInstruction0;
         case 28:
            // The two shorts are read in argument order, so the first pair of bytes becomes the
            // first parameter.
            return PairInstruction.create((short)(stream.read() << 8 | stream.read()), (short)(stream.read() << 8 | stream.read()));
         case 29:
            return IndexedInstruction.of((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 30:
            return IndexedOpcode30.of((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 31:
            return ShortAttribute.create(readType(stream), (short)(stream.read() << 8 | stream.read()));
         case 32:
            // The offsets list ends one longer than keys: index 0 holds the default and index i +
            // 1 pairs with keys[i]. Example: two pairs give keys of length 2 and offsets of length
            // 3.
            LookupSwitchBlock lookupSwitch = LookupSwitchBlock.create();
            ArrayList switchOffsets = new ArrayList();
            // default offset first, then one key and offset per pair
            switchOffsets.add(Integer.valueOf(stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read()));
            // The count uses readInt, so a truncated stream throws EOFException, and a negative
            // count is refused before either loop runs.
            int pairCount = readInt(stream);
            if(pairCount < 0) {
               throw new IOException("The pair count " + pairCount + " is invalid");
            }

            ArrayList switchKeys = new ArrayList();
            for(int i = 0; i < pairCount; i++) {
               switchKeys.add(Integer.valueOf(readInt(stream)));
               switchOffsets.add(Integer.valueOf(readInt(stream)));
            }

            // Keys are copied into a primitive array on the object itself, while the offsets live
            // only in valueCache.
            lookupSwitch.keys = new int[switchKeys.size()];
            for(int i = 0; i < lookupSwitch.keys.length; i++) {
               lookupSwitch.keys[i] = ((Integer)switchKeys.get(i)).intValue();
            }

            valueCache.put(lookupSwitch, switchOffsets);
            return lookupSwitch;
         case 33:
            return DescriptorRecord.create(readType(stream));
         case 34:
            return ShortOperandWriterB.create(readType(stream));
         case 35:
            // Selector 0 takes an operand type, 1 a pool constant, and 2 a pool constant plus one
            // more unsigned byte from read(), passed to createWithIndex.
            byte arrayKind = (byte)stream.read();
            switch(arrayKind) {
               case 0:
                  return AbstractObjectFactory.create(readType(stream));
               case 1:
                  return AbstractObjectFactory.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
               case 2:
                  return AbstractObjectFactory.createWithIndex((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())), stream.read());
               default:
                  throw new IOException("The arrayClass represented by the number " + arrayKind + " does not exist");
            }
         case 36:
            return ShortIndexWriter.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 37:
            return ConstantByteInstruction.create();
         case 38:
            return ClassRefInstruction3.create(readType(stream));
         case 39:
            // Only counts 1 and 2 are accepted, each followed by that many operand types.
            byte count = (byte)stream.read();
            switch(count) {
               case 1:
                  return AbstractInstruction.ofSingle(readType(stream));
               case 2:
                  return AbstractInstruction.ofPair(readType(stream), readType(stream));
               default:
                  throw new IOException("The count " + count + " is invalid");
            }
         case 40:
            return FieldRefInstruction.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 41:
            return MagicHeaderItem.create(readType(stream));
         case 42:
            BaseDataSource indexType = readType(stream);
            // Whether more bytes follow depends on the type just read: only a type whose source is
            // OperandKind.INDEX is followed by a two-byte index; any other type ends the
            // instruction after its type byte.
            if(indexType.source == OperandKind.INDEX) {
               return LoadInstruction.ofIndex(indexType, (short)(stream.read() << 8 | stream.read()));
            }

            return LoadInstruction.of(indexType);
         case 43:
            BaseDataSource pool = readType(stream);
            return ByteCodeWriterAlt.create(pool);
         case 44:
            BaseDataSource pool0 = readType(stream);
            return ByteCodeWriter.create(pool0);
         case 45:
            return ValueWriteMessage.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 46:
            return ReferenceEntry.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 47:
            return ClassRefInstruction2.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 48:
            return ConstantIndexInstruction.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 49:
            return TagCommand.create(readType(stream), (short)(stream.read() << 8 | stream.read()));
         case 50:
            return ArrayRefInstruction.create(readType(stream));
         case 51:
            return NameAndTypeEntry2.create(readType(stream), readType(stream));
         case 52:
            return DualRefConstant.create(readType(stream), readType(stream));
         case 53:
            TableSwitchBlock tableSwitch = TableSwitchBlock.create();
            // High is read before low, matching the stream layout, and both are full four-byte
            // ints.
            tableSwitch.high = stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
            tableSwitch.low = stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
            ArrayList tableOffsets = new ArrayList();
            // default offset first, then one offset per value from low to high
            tableOffsets.add(Integer.valueOf(stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read()));
            // Computed in long so high - low + 1 cannot overflow: low Integer.MIN_VALUE with high
            // Integer.MAX_VALUE gives 4294967296. Low 5 with high 3 gives -1 and is rejected; low
            // 4 with high 3 gives 0, leaving only the default offset.
            long entryCount = (long)tableSwitch.high - (long)tableSwitch.low + 1L;
            if(entryCount < 0L) {
               throw new IOException("The table range " + tableSwitch.low + " to " + tableSwitch.high + " is invalid");
            }

            for(long i = 0L; i < entryCount; i++) {
               tableOffsets.add(Integer.valueOf(readInt(stream)));
            }

            valueCache.put(tableSwitch, tableOffsets);
            return tableSwitch;
         case 54:
            return ConstantByteWriter.create();
         case 55:
            return ShortOperandWriter.create(readType(stream));
         case 56:
            return ReferenceInstruction.create((Constant)constantPool.get((short)(stream.read() << 8 | stream.read())));
         case 57:
            return ReferenceRecord.create(readType(stream));
         case 58:
            // Opcodes 58 to 60 read an index and a start value; index bytes 0xFF 0xFF give short
            // -1, which means no pool entry, so null is passed instead of calling
            // constantPool.get.
            short index0 = (short)(stream.read() << 8 | stream.read());
            short startByte0 = (short)(stream.read() << 8 | stream.read());
            ConstantItem58 item0 = null;
            if(index0 != -1) {
               item0 = ConstantItem58.create((Constant)constantPool.get(index0), startByte0);
            } else {
               item0 = ConstantItem58.create(null, startByte0);
            }

            return item0;
         case 59:
            short index1 = (short)(stream.read() << 8 | stream.read());
            short startByte1 = (short)(stream.read() << 8 | stream.read());
            ConstantItem59 item1 = null;
            if(index1 != -1) {
               item1 = ConstantItem59.create((Constant)constantPool.get(index1), startByte1);
            } else {
               item1 = ConstantItem59.create(null, startByte1);
            }

            return item1;
         case 60:
            short index2 = (short)(stream.read() << 8 | stream.read());
            short startByte2 = (short)(stream.read() << 8 | stream.read());
            LocalStoreInstruction item2 = null;
            if(index2 != -1) {
               item2 = LocalStoreInstruction.create((Constant)constantPool.get(index2), startByte2);
            } else {
               item2 = LocalStoreInstruction.create(null, startByte2);
            }

            return item2;
         case 61:
            OffsetWriter wideRelativeOffset = OffsetWriter.create();
            int offset1 = stream.read() << 24 | stream.read() << 16 | stream.read() << 8 | stream.read();
            ArrayList list3 = new ArrayList();
            list3.add(Integer.valueOf(offset1));
            valueCache.put(wideRelativeOffset, list3);
            return wideRelativeOffset;
         default:
            // Integer.toHexString widens the signed byte: a read() of 200 becomes opcode -56 and
            // prints as ffffffc8.
            throw new IOException("unknown opcode = " + Integer.toHexString(opcode) + " !");
      }
   }

   /**
    * Maps type codes 0 to 11 onto OperandKind constants; because readType casts to byte, a read()
    * of -1 at end of stream arrives here as -1 and is rejected.
    */
   private static OperandKind toBafEnumType(byte typeNr) throws IOException {
      switch(typeNr) {
         case 0:
            return OperandKind.BOOLEAN;
         case 1:
            return OperandKind.BYTE;
         case 2:
            return OperandKind.CHAR;
         case 3:
            return OperandKind.DOUBLE;
         case 4:
            return OperandKind.FLOAT;
         case 5:
            return OperandKind.INDEX;
         case 6:
            return OperandKind.INT;
         case 7:
            return OperandKind.LONG;
         case 8:
            return OperandKind.REFERENCE;
         case 9:
            return OperandKind.SHORT;
         case 10:
            return OperandKind.STRING;
         case 11:
            return OperandKind.VOID;
         default:
            throw new IOException("The byte number " + typeNr + " cannot be deserialized");
      }
   }

   /**
    * Reads one type byte and returns the shared handler from TypeRegistry for the primitive and
    * string kinds, the registry's constant-pool object for VOID and its attribute factory for
    * INDEX; REFERENCE alone builds a new ReferenceType on each call.
    */
   private static final BaseDataSource readType(InputStream stream) throws IOException {
      OperandKind type = toBafEnumType((byte)stream.read());
      switch(type) {
         case BOOLEAN:
         case BYTE:
         case CHAR:
         case DOUBLE:
         case FLOAT:
         case INT:
         case LONG:
         case SHORT:
         case STRING:
            return TypeRegistry.getTypeHandler(type);
         case VOID:
            return TypeRegistry.getConstantPool();
         case INDEX:
            return TypeRegistry.getAttributeFactory();
         case REFERENCE:
            return new ReferenceType();
         default:
            throw new IOException("The BAFEnumType " + type.toString().toLowerCase() + " is invalid");
      }
   }

   /**
    * read() returns 0 to 255 per byte and -1 at end of stream, so OR-ing the four results is
    * negative only if a read hit the end, which throws EOFException. Example: bytes 00 00 01 02
    * give 258.
    */
   private static int readInt(InputStream stream) throws IOException {
      int b0 = stream.read();
      int b1 = stream.read();
      int b2 = stream.read();
      int b3 = stream.read();
      if((b0 | b1 | b2 | b3) < 0) {
         throw new EOFException();
      }

      return b0 << 24 | b1 << 16 | b2 << 8 | b3;
   }

   /**
    * Returns the offset list stored for key by deserialize, or null when the key was never stored
    * or its entry has been dropped by the weak map; for both switch blocks the list starts with
    * the default offset.
    */
   public static ArrayList getCachedList(AbstractVisitableItem key) {
      return (ArrayList)valueCache.get(key);
   }
}
