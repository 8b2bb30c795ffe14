package velsato.editor;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * MIME multipart/related body of a SOAP message with attachments: each part is
 * "--boundary" CR LF, its header lines, an empty line and its bytes, followed by CR LF; the body
 * ends with "--boundary--". Parts are keyed by their Content-ID.
 */
public final class MultipartEncoder {

    private static final byte[] CRLF = { 13, 10 };

    /**
     * Splits the body at the boundary of the content type and hands the parts, keyed by
     * Content-ID, to the handler (with null as its first argument, as the DIME codec does).
     */
    public final void writeMultipart(byte[] body, ContentTypeHeader contentTypeHeader, ResultHandler handler) throws Exception {
        Hashtable parts = new Hashtable();
        byte[] delimiter = ("--" + contentTypeHeader.boundary).getBytes();

        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            throw new Exception("Boundary not found: " + contentTypeHeader.boundary);
        }
        while (true) {
            int pos = start + delimiter.length;
            // "--" after the delimiter closes the body
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, pos);
            if (next < 0) {
                throw new Exception("Missing closing boundary: " + contentTypeHeader.boundary);
            }
            ByteArrayBuilder part = new ByteArrayBuilder();
            part.append(copy(body, pos, next));
            part.readLine(); // rest of the delimiter line

            DataPart dp = new DataPart();
            dp.headers = new MimeHeaders();
            byte[] line;
            while ((line = part.readLine()) != null && line.length > 0) {
                dp.headers.addLine(line);
            }
            // the CR LF in front of the next delimiter belongs to it
            byte[] data = part.bytes;
            int length = data.length;
            if (length >= 2 && data[length - 2] == 13 && data[length - 1] == 10) {
                length -= 2;
            }
            dp.data = copy(data, 0, length);

            String contentID = dp.headers.getString("Content-ID");
            parts.put(contentID != null ? contentID : "", dp);
            start = next;
        }
        handler.handle(null, parts);
    }

    /**
     * Writes all parts, each with its own headers, between the boundaries of the content type.
     */
    public final byte[] buildMultipartBody(Hashtable parts, ContentTypeHeader contentTypeHeader) {
        ByteArrayBuilder body = new ByteArrayBuilder();
        byte[] delimiter = ("--" + contentTypeHeader.boundary).getBytes();

        for (Iterator i = parts.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            DataPart dp = (DataPart) parts.get(key);
            if (!dp.headers.containsKey("Content-ID")) {
                dp.headers.put("Content-ID", key);
            }
            body.append(delimiter);
            body.append(CRLF);
            body.append(dp.headers.toBytes());
            body.append(dp.data);
            body.append(CRLF);
        }
        body.append(delimiter);
        body.append("--".getBytes());
        body.append(CRLF);
        return body.bytes;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] copy(byte[] data, int from, int to) {
        byte[] result = new byte[to - from];
        System.arraycopy(data, from, result, 0, result.length);
        return result;
    }
}
