/*
 * Serves one accepted socket. The constructor wraps the output stream in a ResponseWriter,
 * notifies the EventHub's data listeners, then starts a thread that polls the input and feeds the
 * bytes to an HttpResponseParser created with this connection as its ResultHandler. That thread
 * closes the socket once it has been idle too long. handle and handleError pass parser results on
 * to the hub's listeners, sendResponse writes a reply through the ResponseWriter, and stop ends
 * the thread by interrupting it.
 */
package velsato.editor;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

public final class HttpConnection implements ResultHandler {

    private EventHub server;
    public ResponseWriter responseWriter;
    public Thread thread;
    public Socket socket;

    public HttpConnection(EventHub server, Socket socket) {
	this.server = server;
	this.socket = socket;
	try {
	    // If the output stream cannot be obtained, the error goes to the exception listeners and
	    // responseWriter stays null.
	    responseWriter = new ResponseWriter(this, socket.getOutputStream());
	} catch(Exception e) {
	    server.notifyExceptionListeners(this, e);
	}
	thread = new Thread("HTTPConnectionProcessor") {
		private HttpResponseParser requestParser = null;
		private long lastActivityMillis;
		private long idleMillis;
		private long timeoutMillis;
		{
		    this.lastActivityMillis = System.currentTimeMillis();
		    // The timeout is read once, when the thread object is created; a later change on the
		    // hub does not reach this connection.
		    this.timeoutMillis = HttpConnection.getServer(HttpConnection.this).timeoutMillis;
		}
		@Override
		public final void run() {
		    try {
			InputStream inputStream = HttpConnection.this.socket.getInputStream();

			int count;
			while (!HttpConnection.this.socket.isClosed()) {
			    // Polls available() rather than blocking in read, so the same loop can count idle
			    // time and notice a closed socket.
			    if ((count = inputStream.available()) > 0) {
				idleMillis = 0;
				lastActivityMillis = System
					.currentTimeMillis();

				// called when data is available
				byte[] bytes = new byte[count];

				// read may return fewer bytes than available() reported; the array is then trimmed
				// so the parser sees only bytes that were actually read.
				if ((count = inputStream.read(bytes)) < bytes.length) {
				    byte[] b = new byte[count];
				    System.arraycopy(bytes, 0, b, 0, count);
				    bytes = b;
				}

				boolean more = true;
				// One chunk may hold the end of one message and the start of the next: when the
				// parser is ready, the leftover bytes from getBytes are fed to a fresh parser in
				// another pass.
				while (more) {
				    if (requestParser == null)
					requestParser = new HttpResponseParser(
						HttpConnection.this);
				    requestParser.process(bytes);
				    more = false;

				    if (requestParser.isReady()) {

					if ((bytes = requestParser.getBytes()).length > 0)
					    more = true;

					boolean error = requestParser
						.isError();
					String errorMessage = requestParser.errorMessage;
					// The parser is dropped before a possible throw, so the catch blocks below do
					// not flush a message that is already complete.
					requestParser = null;

					// The exception reaches the generic catch below, which hands it to the
					// exception listeners and ends the thread.
					if (error)
					    throw new Exception(errorMessage);

				    }
				}
			    } else {

				long millis = System.currentTimeMillis();
				long elapsed = millis - lastActivityMillis;

				// Idle time grows by the time since the last check, and new data resets it to 0.
				// Example: with timeoutMillis 30000, more than 30000 ms without data closes the
				// socket.
				if (elapsed > 0) {
				    lastActivityMillis = millis;
				    idleMillis += elapsed;
				    if (idleMillis > this.timeoutMillis) {
					// idle timeout exceeded: close the connection
					inputStream.close();
					// Closing the socket ends the while loop at its next check.
					HttpConnection.this.socket.close();

					server
						.notifyStatusListeners(HttpConnection.this);
				    }
				}

			    }
			    // The 1 ms sleep keeps the poll from spinning and is where an interrupt from
			    // stop() surfaces as InterruptedException.
			    Thread.sleep(1);
			}

			// After a normal end, a half-parsed request still held by the parser is flushed.
			if (this.requestParser != null)
			    requestParser.flushBuffer();

		    } catch (InterruptedException e) {

			try {
			    // An interrupt comes from stop(); the socket is closed, and no flush is attempted
			    // on this path.
			    HttpConnection.this.socket.close();
			} catch (Exception e2) {
			    server.notifyExceptionListeners(
				    HttpConnection.this, e2);
			}

		    } catch (SocketException e) { // Socket closed

			if (this.requestParser != null) {
			    try {
				requestParser.flushBuffer();
			    } catch (Exception e2) {
			    }
			}
		    } catch (Exception e) {

			if (this.requestParser != null) {
			    try {
				requestParser.flushBuffer();
			    } catch (Exception e2) {
			    }
			}

			server.notifyExceptionListeners(HttpConnection.this,
				e);
		    }

		    // Reached after the loop ends normally and after each caught exception, so progress
		    // listeners hear about every connection whose thread finishes.
		    server.notifyProgressListeners(HttpConnection.this);

		}
	    };

	// Data listeners are called before the reading thread is started.
	server.notifyDataListeners(this);
	thread.start();
    }

    public final void handle(HttpMessage request, Hashtable parts) {
	server.notifyResultListeners(this, request, parts);
    }

    public final void handleError(Exception e) {
	server.notifyExceptionListeners(this, e);
    }

    public final String getRemoteAddress() {
	return this.socket.getRemoteSocketAddress().toString();
    }

    public final void sendResponse(HttpMessage request, Hashtable parts,
				   AttachmentFormat format) {
	MimeHeaders headers = new MimeHeaders();

	// With more than one part the reply is multipart in the given format; with exactly one, that
	// part's own headers become the response headers; with none, the headers stay empty and
	// contentTypeHeader keeps its defaults.
	int numParts = parts.size();
	ContentTypeHeader contentTypeHeader = new ContentTypeHeader();
	if (numParts > 1) {
	    contentTypeHeader.multipart = true;
	    contentTypeHeader.format = format;
	    headers.put("Content-Type", contentTypeHeader.getContentType());

	} else if (numParts != 0) { // single attachment response

	    // use the headers of the single part as the response headers
	    headers = ((DataPart) (parts.elements().nextElement())).headers;
	}

	MultipartBody body;
	(body = new MultipartBody()).parts = parts;
	responseWriter.writeResponse(request, contentTypeHeader, headers,
				     body);
    }

    public final void stop() {
	// Waits while thread is null, then interrupts it; the reading thread reacts by closing the
	// socket.
	while (thread == null) {
	    try {
		Thread.sleep(1);
	    } catch (InterruptedException e) {
	    }
	}
	thread.interrupt();
    }

    // Accessor for the inner class
    public static EventHub getServer(HttpConnection x) {
	return x.server;
    }
}
