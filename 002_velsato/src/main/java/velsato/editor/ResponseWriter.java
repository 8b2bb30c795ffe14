/*
 * Writes one HTTP response to a stream: the message bytes, then the headers with Content-Length
 * taken from the serialized multipart body, then the body, sent in a single write and flushed.
 */
package velsato.editor;

import java.io.OutputStream;
import java.net.SocketException;

public final class ResponseWriter {

  public ResponseWriter(HttpConnection httpConnection, OutputStream outputStream) {
    output = outputStream;
    errorHandler = httpConnection;
  }

  private OutputStream    output;
  private HttpConnection errorHandler;

  public final void writeResponse(HttpMessage httpMessage, ContentTypeHeader contentTypeHeader, MimeHeaders mimeHeaders, MultipartBody multipartBody) {
    ByteArrayBuilder byteArrayBuilder = new ByteArrayBuilder();
    byteArrayBuilder.append(httpMessage.toBytes());
    byte[] message2 = multipartBody.serialize(contentTypeHeader);
    // The body is serialized first so its exact byte count is in Content-Length before the headers
    // are turned into bytes.
    mimeHeaders.putInt("Content-Length", message2.length);
    byteArrayBuilder.append(mimeHeaders.toBytes());
    byteArrayBuilder.append(message2);
    try {
      output.write(byteArrayBuilder.bytes);
      output.flush();
    } catch (SocketException e) {
      // A SocketException ends the call quietly; any other failure goes to the connection's
      // handleError.
      return;
    } catch (Exception ex) {
      errorHandler.handleError(ex);
    }
  }
}
