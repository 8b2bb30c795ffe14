/*
 * Collects a message body in chunks, splits it into parts keyed by content ID, and serialises
 * parts back into one body. append must come before parse, since parse reads the accumulated
 * bytes.
 */
package velsato.editor;

import java.util.Hashtable;
import java.util.Iterator;

public final class MultipartBody implements ResultHandler {


    /**
     * Content ID to DataPart; parse and handle both write here, so an equal key replaces the
     * earlier part.
     */
    public Hashtable parts = new Hashtable();
    private ByteArrayBuilder partData = new ByteArrayBuilder();

    public MultipartBody() {

    }

    public final void append(byte[] data) {
        partData.append(data);
    }

    public final void parse(MimeHeaders headers) throws Exception {
        ContentTypeHeader contentTypeHeader = new ContentTypeHeader();

        if (headers.containsKey("Content-Type")) {
            contentTypeHeader.parse(headers.getString("Content-Type"));
        }

        if (contentTypeHeader.multipart) {
            // Both parsers receive this object as the handler for the parts they find.
            switch (contentTypeHeader.format) {
                case DIME:
                    MultipartCodec codec = new MultipartCodec();
                    codec.parseParts(partData.bytes, this);
                    break;
                default:
                    MultipartEncoder enc = new MultipartEncoder();
                    enc.writeMultipart(partData.bytes, contentTypeHeader, this);
                    break;
            }
        } else {
            String contentID;

            // A body without a multipart type becomes one part; without a Content-ID header its
            // key is the empty string.
            if (headers.containsKey("Content-ID")) {
                contentID = headers.getString("Content-ID");
            } else {
                contentID = "";
            }

            DataPart dp = new DataPart();

            dp.headers = headers;
            dp.data = partData.bytes;
            parts.put(contentID, dp);
        }
    }

    public final byte[] serialize(ContentTypeHeader contentTypeHeader) {
        int numParts = parts.size();

        // Only two or more parts get a multipart encoding; a single part yields its raw data with
        // no headers, and zero parts an empty array.
        if (numParts > 1) {
            switch (contentTypeHeader.format) {
                case DIME:
                    MultipartCodec codec = new MultipartCodec();
                    return codec.writeParts(parts);
                default:
                    MultipartEncoder enc = new MultipartEncoder();
                    return enc.buildMultipartBody(parts, contentTypeHeader);
            }
        } else if (numParts == 0) {
            return new byte[0];
        } else {
            DataPart dp = (DataPart) parts.elements().nextElement();

            return dp.data;
        }
    }

    /**
     * Copies every entry of the given table into parts, overwriting entries with equal keys.
     */
    public final void handle(HttpMessage request, Hashtable parts) {

        for (Iterator i = parts.keySet().iterator(); i.hasNext();) {
            Object o = i.next();
            DataPart dp = (DataPart) parts.get(o);

            this.parts.put(o, dp);
        }
    }
}
