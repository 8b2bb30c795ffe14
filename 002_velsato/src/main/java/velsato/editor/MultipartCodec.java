/*
 * Converts between a byte buffer of consecutive chunks and a Hashtable of DataPart objects keyed
 * by content id. Each chunk is a 12-byte header followed by a key, a content type and a value,
 * with each field padded with zeros to a multiple of four bytes. parseParts joins chunks that are
 * flagged as continued into one part and passes all parts to a ResultHandler. writeParts emits one
 * chunk per Hashtable entry.
 */
package velsato.editor;

import java.util.Hashtable;
import java.util.Iterator;

public final class MultipartCodec {

    /**
     * Throws on a negative length or a truncated chunk, and in that case the handler is not
     * called.
     */
    public static void parseParts(byte[] data,ResultHandler resultHandler)throws Exception{
    	
        Hashtable parts = new Hashtable();
        
        ByteArrayBuilder msgData = new ByteArrayBuilder();
        
        ByteArrayBuilder chunkData = new ByteArrayBuilder();
        
        chunkData.append(data);
        boolean hasEndTag = false;
        
        // multipart-Teile zusammenfügen
        boolean chunkHeaders = false;
        String contentKey = null;
        String contentType = null;
        // The loop runs only while a full 12-byte header remains, so fewer than 12 trailing bytes
        // are left unread.
        while (chunkData.bytes.length >= 12) {
            byte[] data1 = chunkData.bytes;
            // parse header data
            int flags = data1[0]&0xFF;
            boolean isHeader = (flags&0x02)==0x02;
            boolean isDummy = (flags&0x01)==0x01;
            if (isHeader && !hasEndTag) {
                hasEndTag = true;
            }
            // Bytes 4-5 hold the key length and bytes 6-7 the content length, both big-endian
            // 16-bit. Bytes 8-11 hold a signed 32-bit value length, so a set top bit gives a
            // negative value.
            int keyLength = (data1[4]&0xFF) << 8
                          | (data1[5]&0xFF);
            int contentLength = (data1[6]&0xFF) << 8
                              | (data1[7]&0xFF);
            int valueLength = (data1[8]&0xFF) << 24
                            | (data1[9]&0xFF) << 16
                            | (data1[10]&0xFF) << 8
                            | (data1[11]&0xFF);
            // data are aligned to 32-bit boundaries
            int keyGap = (4-(keyLength%4))%4;
            // The gap pads each field to four bytes: a length of 5 gives (4-1)%4 = 3, and a length
            // of 8 gives (4-0)%4 = 0.
            int contentGap = (4-(contentLength%4))%4;
            int valueGap = (4-(valueLength%4))%4;
            // Example: key 5, content 10 and value 7 give 12+5+3+10+2+7+1 = 40 bytes.
            int chunkLength = 12 + keyLength + keyGap + contentLength + contentGap
                    + valueLength + valueGap;
            // A huge value length can overflow the sum into a negative chunkLength, and that case
            // is rejected here too.
            if (valueLength < 0 || chunkLength < 0) {
                throw new Exception("Invalid value length: " + valueLength);
            }
            // check if remaining message data are big enough
            if (data1.length < chunkLength) {
                throw new Exception("Not enough bytes: " + data1.length+ ", has end tag: " + hasEndTag);
            } else {
                // Key and type are read only from the first chunk of a continued part. Later
                // chunks of that part keep the first chunk's strings.
                if (!chunkHeaders) {
                    // read Content-ID and Content-Type strings
                    byte[] key = new byte[keyLength];
                    System.arraycopy(data1,12,key,0,keyLength);
                    contentKey = new String(key);
                    byte[] type = new byte[contentLength];
                    System.arraycopy(data1,12+keyLength+keyGap,type,0,contentLength);
                    contentType = new String(type);
                }
                byte[] message = new byte[valueLength];
                // The value is located from the end of the chunk, just before its trailing
                // padding.
                System.arraycopy(data1,chunkLength-valueLength-valueGap,message,0,valueLength);
                // Dropping the consumed chunk lets the next iteration read the following header at
                // offset 0.
                chunkData.skip(chunkLength);
                if (isDummy) {
                    // not the final chunk: write content to message buffer
                    msgData.append(message);
                    chunkHeaders = true;
                } else {
                    // final chunk: create data part
                    if (chunkHeaders) {
                        msgData.append(message);
                        message = msgData.bytes;
                        msgData.clear();
                        chunkHeaders = false;
                    }
                    DataPart part = new DataPart();
                    part.data = message;
                    part.headers = new MimeHeaders();
                    part.headers.put("Content-ID",contentKey);
                    part.headers.put("Content-Type",contentType);
                    // A repeated key replaces the earlier part in the table.
                    parts.put(contentKey,part);
                }
            }
        }
        if (chunkData.bytes.length > 0) {
            // not all bytes were processed
        }

        // The handler always receives null as its first argument.
        resultHandler.handle(null, parts);
    }
    
    /**
     * Chunks follow the Hashtable's key iteration order. Each DataPart must carry a Content-Type
     * header, or the cast and getBytes fail.
     */
    public static byte[] writeParts(Hashtable parts) {
        ByteArrayBuilder data = new ByteArrayBuilder();
        
        int i = 0;
        int count = parts.size();
        boolean isHeader = false;
        boolean isDummy = false;
        
        Iterator partKeys = parts.keySet().iterator();
        
        while (partKeys.hasNext()) {
            String key = (String)partKeys.next();
            i++;
            // Only the first key gets the 0x04 flag and only the last gets 0x02. With a single
            // part, both flags are set.
            isHeader = i==1;
            isDummy = i==count;

            byte[] messageData;
            // header data
            byte info = 8; 
            messageData = key.getBytes();
            byte[] contentData = null;
            byte[] valueData = null;

            info |= isHeader?0x04:0;
            info |= isDummy?0x02:0;

            DataPart part = (DataPart)parts.get(key);
            MimeHeaders headers = part.headers;
            contentData = ((String)headers.get("Content-Type")).getBytes();
            valueData = part.data;

            int keyLength = messageData.length;
            int contentLength = contentData.length;
            int valueLength = valueData.length;

            byte[] header = new byte[12];
            header[0] = info;
            header[1] = 0;
            header[2] = 0;
            header[3] = 0;
            header[4] = (byte)(keyLength>>8&0xFF);
            header[5] = (byte)(keyLength&0xFF);
            header[6] = (byte)(contentLength>>8&0xFF);
            header[7] = (byte)(contentLength&0xFF);
            header[8] = (byte)(valueLength>>24&0xFF);
            header[9] = (byte)(valueLength>>16&0xFF);
            header[10] = (byte)(valueLength>>8&0xFF);
            header[11] = (byte)(valueLength&0xFF);
            data.append(header);
            // align size to 32-bit boundaries
            data.append(messageData);
            // The zero padding uses the same formula as the parser, so a 5-byte key is followed by
            // 3 zero bytes.
            data.append(new byte[(4-(keyLength%4))%4]);
            data.append(contentData);
            data.append(new byte[(4-(contentLength%4))%4]);
            data.append(valueData);
            data.append(new byte[(4-(valueLength%4))%4]);
        }
        
        return data.bytes;
    }   
    
}
