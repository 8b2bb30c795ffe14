/*
 * Tests feed raw HTTP bytes to HttpResponseParser and read the parts it reports through a
 * ResultHandler, which stores them in a field. The three tests cover a message split across
 * process calls, a message without Content-Type, and a request built from HttpMessage and
 * MimeHeaders serialization.
 */
package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class HttpResponseParserTest {

	/**
	 * Null until the parser hands a complete message to the handler; the first test relies on it
	 * staying null while the body is still short.
	 */
	private Hashtable received;

	private HttpResponseParser parser() {
		return new HttpResponseParser(new ResultHandler() {
			public void handle(HttpMessage result, Hashtable parts) {
				received = parts;
			}
		});
	}

	@Test
	public void headersAndBodyArrivingInPiecesMakeOnePart() throws Exception {
		HttpResponseParser parser = parser();
		// The header name "Content-Length" is cut across two calls, so the parser must join
		// pieces. With Content-Length 5, only "hel" (3 bytes) has arrived after the second call,
		// so no result yet; "lo" completes it.
		parser.process("POST /ise HTTP/1.1\r\nContent-Type: text/xml\r\nContent-Le".getBytes());
		parser.process("ngth: 5\r\nContent-ID: soap\r\n\r\nhel".getBytes());
		assertEquals(null, received);
		parser.process("lo".getBytes());
		assertTrue(parser.isReady());
		DataPart part = (DataPart) received.get("soap");
		assertEquals("hello", new String(part.data));
		assertEquals("text/xml", part.headers.getString("Content-Type"));
	}

	@Test
	public void aResponseWithoutContentTypeIsAnError() throws Exception {
		HttpResponseParser parser = parser();
		parser.process("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
		assertTrue(parser.isError());
	}

	@Test
	public void writtenHeadersAreReadBack() throws Exception {
		MimeHeaders headers = new MimeHeaders();
		headers.put("Content-Type", "text/xml");
		headers.putInt("Content-Length", 3);
		HttpMessage message = new HttpMessage();
		message.uri = "/x";
		ByteArrayBuilder request = new ByteArrayBuilder();
		request.append(message.toBytes());
		request.append(headers.toBytes());
		request.append("abc".getBytes());

		HttpResponseParser parser = parser();
		parser.process(request.bytes);
		// No Content-ID header was written, so the part is expected under the empty key.
		assertEquals("abc", new String(((DataPart) received.get("")).data));
	}
}
