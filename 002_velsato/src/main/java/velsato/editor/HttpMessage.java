/*
 * Parses and writes the first line of an HTTP message, keeping only the method code and the
 * request URI.
 */
package velsato.editor;

public final class HttpMessage {

  final static int GET = 1;
  final static int PUT = 2;
  final static int POST = 3;
  final static int RESPONSE = 4;

  public int method = POST;
  public String uri = "/";

  /**
   * Unrecognised text leaves method and uri unchanged; a response line returns before the URI
   * step, and a request line without " HTTP/" keeps the previous uri.
   */
  public final void parse(byte[] message) {
    String msg = new String(message).trim();
    int i;
    String rest = "";
    if (msg.startsWith("GET ")) {
      method = GET;
      rest = msg.substring(4);
    } else if (msg.startsWith("PUT ")) {
      method = PUT;
      rest = msg.substring(4);
    } else if (msg.startsWith("POST ")) {
      method = POST;
      rest = msg.substring(5);
    } else if (msg.startsWith("HTTP/")) {
      method = RESPONSE;
      rest = msg.substring(5);
      return;
    }

    if ((i = rest.indexOf(" HTTP/")) > -1) {
        uri = rest.substring(0, i);
    }
  }

  /**
   * Always writes HTTP/1.1 followed by CRLF; responses are written as 200 OK, and an unknown
   * method code produces only the CRLF.
   */
  public final byte[] toBytes() {
    String out = "";
    switch (method) {
      case POST:
        out = "POST " + uri + " HTTP/1.1";
        break;
      case PUT:
        out = "PUT " + uri + " HTTP/1.1";
        break;
      case GET:
         out = "GET " + uri + " HTTP/1.1";
        break;
      case RESPONSE:
        out = "HTTP/1.1 200 OK";
        break;
    }
    out += "\r\n";
    return out.getBytes();
  }
}
