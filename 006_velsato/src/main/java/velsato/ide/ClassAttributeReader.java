/*
 * Parses a class-file attribute table out of a raw byte array, reading big-endian u2 and u4 values
 * by hand and resolving their indexes through the supplied ConstantPool. readAttributes finds
 * where each attribute name sits in ClassFileConstants.attributeNames and dispatches on that
 * position. For each case it builds a matching attribute object, appends it to the caller's list
 * and finally returns the offset just past the table. Code attributes decode their bytecode
 * through InstructionReader and call readAttributes again for their own nested table. When
 * isForCodeReading is false, code bodies are skipped whole.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ClassAttributeReader
{
    private static final Log logger = LogFactory.getLog("velsato.tools.linker.smart.frame.reader.FastJavaClassReader");

    public ClassAttributeReader()
    {
    }

    /**
     * Reads a u2 count followed by that many attributes starting at startIndex, and returns the
     * index of the first byte after the last one so the caller continues parsing from there. Each
     * u2 is built as high byte << 8 | low byte, with & 0xff undoing Java's signed bytes: bytes
     * 0x01 0x2C give 256 + 44 = 300. A u4 is built the same way from four bytes.
     */
    public static int readAttributes(byte rawData[], int startIndex, ConstantPool cpool, List attributeList, boolean isForCodeReading)
    {
      	// number of attributes		
        int attributeCount = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
        logger.debug("attrCount = " + attributeCount);
        // The post-decrement runs the body exactly attributeCount times; a count of 0 reads
        // nothing more.
        for(; attributeCount-- != 0;)
        {
          	// attribute name entry
        	int attributeNameIndex = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
            logger.debug("attribute-index: '" + attributeNameIndex + "'");
            // Each cast to a constant type throws ClassCastException when the pool entry at that
            // index has a different type.
            Utf8Constant attributeName = (Utf8Constant)cpool.get(attributeNameIndex);
            logger.debug("attribute-name: '" + attributeName.value + "'");
            
            // attribute length
            int attributeDataLength = (rawData[startIndex++] & 0xff) << 24 | (rawData[startIndex++] & 0xff) << 16 | (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
            logger.debug("attribute-length: '" + attributeDataLength + "' bytes");
            // Arrays.binarySearch needs attributeNames to be sorted. A name that is not in the
            // array gives a negative result and goes to the default branch, as does index 1, which
            // has no case of its own.
            switch(Arrays.binarySearch(ClassFileConstants.attributeNames, attributeName.value))
            {
            case 0: // '\0'
                // When isForCodeReading is false the whole body is skipped by its declared length,
                // and no code attribute is added to the list.
                if(isForCodeReading)
                {  
                	// attribute name, attribute length
                    CodeAttribute codeAttribute = new CodeAttribute(attributeName, attributeDataLength);
                    // The attribute joins the list before its body is read, so it is already there
                    // if decoding throws later.
                    attributeList.add(codeAttribute);
                    
                    // superIndex = max stack
                    codeAttribute.superIndex = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    logger.debug("  attribute-code: maxstack = " + codeAttribute.superIndex);
                    
                    // nameIndex = max local variables
                    codeAttribute.nameIndex = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    logger.debug("  attribute-code: maxlocals = " + codeAttribute.nameIndex);
                    
                    Code code = new Code();
                    int codeLength = (rawData[startIndex++] & 0xff) << 24 | (rawData[startIndex++] & 0xff) << 16 | (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                    logger.debug("  attribute-code: codeLength = " + codeLength);
                    // The hex dump is built only when debug logging is on, because the repeated
                    // string concatenation does extra work for every bytecode byte.
                    if(logger.isDebugEnabled())
                    {
                        String rc = "";
                        for(int i = startIndex; i < startIndex + codeLength; i++)
                            rc = rc + "0x" + Integer.toHexString(rawData[i] & 0xff) + " ";

                        logger.debug("  attribute-code: bytecodes = " + rc);
                    }
                    // The stream begins at the first bytecode. Reading from it does not move
                    // startIndex, which is why startIndex is advanced by codeLength once decoding
                    // is done.
                    ByteArrayInputStream in_stream = new ByteArrayInputStream(rawData, startIndex, startIndex + codeLength);
                    // pos is each instruction's offset from the start of the bytecode and is
                    // passed to readInstruction; with codeLength 5 and instruction sizes 1, 3 and
                    // 1, pos goes 0, 1, 4 and then 5, which ends the loop.
                    int pos = 0;
                    try
                    {
                        while(pos < codeLength)
                        {
                            Bytecode inst = InstructionReader.readInstruction(in_stream, pos);
                            
                            logger.debug("        " + pos + " " + OpcodeNames.names[inst.type & 0xff] + "  size=" + inst.getSize());
                            code.add(inst);
                            pos += inst.getSize();
                        }
                        // acceptAll runs only after every instruction has been decoded, handing
                        // the whole sequence the constant pool.
                        code.acceptAll(cpool);
                    }
                    catch(IOException _ex)
                    {
                        // A read failure becomes an unchecked IllegalStateException with no
                        // message or cause.
                        throw new IllegalStateException();
                    }
                    startIndex += codeLength;
                    codeAttribute.constants = code;
                    // Exception table: a u2 count, then 8 bytes per entry, holding three u2
                    // program counters and a u2 catch-type index.
                    int excCount = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                    logger.debug("  attribute-code: exceptionTblLen = " + excCount);
                    for(; excCount-- != 0;)
                    {
                        CodeReference ctableentry = new CodeReference();
                        ctableentry.firstIndex = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                        ctableentry.secondIndex = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                        ctableentry.thirdIndex = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                        int catchTypeIndex = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                        // The catch-type entry is stored exactly as the pool returns it; the log
                        // line below allows it to be null.
                        ClassConstantInfo constclass = (ClassConstantInfo)cpool.get(catchTypeIndex);
                        ctableentry.info = constclass;
                        logger.debug("  attribute-code: startPc = " + ctableentry.firstIndex + " endPc = " + ctableentry.secondIndex + " hdlPc = " + ctableentry.thirdIndex + " exception = " + (constclass != null ? constclass.nameRef.value : "null"));
                        codeAttribute.handlers.add(ctableentry);
                    }
                    logger.debug("  attribute-code: read Attributes of CodeAttribute");
                    // Nested attributes go into the code attribute's own list, and the returned
                    // index already points past them.
                    startIndex = readAttributes(rawData, startIndex, cpool, codeAttribute.attributes, isForCodeReading);
                    logger.debug("  -> resolve numeric programcounters into object-references!");
                    // resolveConstants runs last, once the instructions, handlers and nested
                    // attributes are all attached.
                    codeAttribute.resolveConstants();
                } 
                else
                {
                  startIndex += attributeDataLength;
                }
                break;

            case 2: // '\002'
            	// value attribute
                int constantIndex = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                // Body is one u2 constant index; the entry must be a ValueConstant.
                ConstantValueAttribute constantValueAttribute = new ConstantValueAttribute(attributeName, (ValueConstant)cpool.get(constantIndex));
                attributeList.add(constantValueAttribute);
                logger.debug("  attribute-constVal: " + constantValueAttribute);
                break;

            // Nothing is read here, so parsing stays aligned only when the declared length is
            // zero.
            case 3: // '\003'
            	attributeList.add(new DeprecatedAttribute(attributeName));
                break;

            // The body is a u2 count followed by that many u2 class-constant indexes;
            // attributeDataLength is stored but does not move startIndex.
            case 4: // '\004'
            	// exeception attribute
            	ExceptionsAttribute exceptionEntities;
                attributeList.add(exceptionEntities = new ExceptionsAttribute(attributeName, attributeDataLength));
                int exceptionCount = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                logger.debug("  attribute-exception: count = " + exceptionCount);
                int readExceptions = 0;
                // readExceptions++ < exceptionCount runs the body exactly exceptionCount times.
                while(readExceptions++ < exceptionCount) 
                {
                    int catchClassIndex = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                    exceptionEntities.items.add((ClassConstantInfo)cpool.get(catchClassIndex));
                    logger.debug("  attribute-exception: " + (ClassConstantInfo)cpool.get(catchClassIndex));
                }
                break;

            // Each entry is 8 bytes: three u2 constant indexes followed by u2 flags. An index of 0
            // leaves the matching field unset instead of looking it up in the pool.
            case 5: // '\005'
            	// inner class
            	InnerClassesAttribute innerClassAttribute;
                attributeList.add(innerClassAttribute = new InnerClassesAttribute(attributeName, attributeDataLength));
                int numberOfInnerClasses = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                logger.debug("  attribute-innerclasses: count = " + numberOfInnerClasses);
                int readInnerClasses = 0;
                while(readInnerClasses++ < numberOfInnerClasses) 
                {
                	// The inner class constant goes to nameConst, the outer class constant to
                	// descriptorConst, and the inner name to attributes.
                	MethodEntry classEntity = new MethodEntry();                   
                        int innerClassRef = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                        if(innerClassRef != 0)
                        {
                            classEntity.nameConst = (ClassConstantInfo)cpool.get(innerClassRef);
                            logger.debug("  attribute-innerclasses: innerclass : " + (ClassConstantInfo)cpool.get(innerClassRef));
                        }
                        int outerClassRef = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                        if(outerClassRef != 0)
                        {
                            classEntity.descriptorConst = (ClassConstantInfo)cpool.get(outerClassRef);
                            logger.debug("  attribute-innerclasses: outerclass : " + (ClassConstantInfo)cpool.get(outerClassRef));
                        }
                        int innerNameRef = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                        if(innerNameRef != 0)
                        {
                            classEntity.attributes = (Utf8Constant)cpool.get(innerNameRef);
                            logger.debug("  attribute-innerclasses: inner-name : " + (Utf8Constant)cpool.get(innerNameRef));
                        }
                        classEntity.flags = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                        logger.debug("  attribute-innerclasses: accessflag : " + classEntity.flags);
                        innerClassAttribute.addItem(classEntity);
                }
                break;
              // lineNumberAttribute    
            case 6: // '\006'
            	// Each entry is two u2 values, kept as start and end of a RecordHeader;
            	// innerClassCount holds the number of these entries.
            	LineNumberTableAttribute lineNumberAttribute;
                attributeList.add(lineNumberAttribute = new LineNumberTableAttribute(attributeName, attributeDataLength));
                int innerClassCount = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                logger.debug("  attribute-lnt: count = " + innerClassCount);
                int count = 0;
                while(count++ < innerClassCount)
                {
                  	RecordHeader jumpTableEntryEntity;
                    (jumpTableEntryEntity = new RecordHeader()).start = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    jumpTableEntryEntity.end = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    logger.debug("  attribute-lnt: lnt-entry " + jumpTableEntryEntity.start + " -> " + jumpTableEntryEntity.end);
                    lineNumberAttribute.add(jumpTableEntryEntity);
                }
                break;                
              // localVarTable
            case 7: // '\007'
                // Each entry is 10 bytes. Going by the debug log's labels, startOffset holds the
                // start pc, endOffset the length, targetRef the name, typeRef the descriptor and
                // handlerOffset the index.
                LocalVariableTableAttribute localVarTableAttribute;
                attributeList.add(localVarTableAttribute = new LocalVariableTableAttribute(attributeName, attributeDataLength));
                int localVarCount = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                logger.debug("  attribute-LocVarTbl: count = " + localVarCount);
                for(; localVarCount-- != 0;)
                {
                    ExceptionHandlerEntry exceptionHandlerEntry = new ExceptionHandlerEntry();
                    exceptionHandlerEntry.startOffset = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    exceptionHandlerEntry.endOffset = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    int targetRef = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                    exceptionHandlerEntry.targetRef = (Utf8Constant)cpool.get(targetRef);
                    int typeRef = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                    exceptionHandlerEntry.typeRef = (Utf8Constant)cpool.get(typeRef);
                    exceptionHandlerEntry.handlerOffset = ((rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff);
                    logger.debug("  attribute-LocVarTbl: entry: index=" + exceptionHandlerEntry.handlerOffset + " startPc = " + exceptionHandlerEntry.startOffset + " length = " + exceptionHandlerEntry.endOffset + " name=" + exceptionHandlerEntry.targetRef.value + " desc=" + exceptionHandlerEntry.typeRef.value);
                    localVarTableAttribute.children.add(exceptionHandlerEntry);
                }
                break;
              // source file attribute    
            case 8: // '\b'
                // The body is a single u2 index to the Utf8Constant that holds the file name.
                int sourcefilenameIndex = (rawData[startIndex++] & 0xff) << 8 | rawData[startIndex++] & 0xff;
                Utf8Constant sourceFileName = (Utf8Constant)cpool.get(sourcefilenameIndex);
                SourceFileAttribute sourceFileAttribute = new SourceFileAttribute(attributeName, sourceFileName);
                attributeList.add(sourceFileAttribute);
                logger.debug("  attribute-source: file = " + sourceFileName);
                break;

            // Like index 3, this case consumes no bytes.
            case 9: // '\t'
            	SyntheticAttribute syntheticAttribute;
            	attributeList.add(syntheticAttribute = new SyntheticAttribute(attributeName));
                break;
                
            // An unrecognised attribute is skipped by its declared length, so the next attribute
            // header is read from the right offset.
            default:
            	// unknown attribute
            	logger.warn("Unknown Attribute! (name=" + attributeName.value + ")");
            	startIndex += attributeDataLength;
                break;
            }
        }

        return startIndex;
    }
}
