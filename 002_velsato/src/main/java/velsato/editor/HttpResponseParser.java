/*
 * Parses an HTTP response incrementally from byte chunks: status line, header lines, a blank-line
 * separator, then a body sized by Content-Length or read to the end when that header is absent. A
 * state machine over ParseState drives process, which keeps looping while a step makes progress
 * and stops when it needs more bytes. finish parses the collected body against the headers, sets
 * READY and hands the status line and body parts to the ResultHandler. Call process for each
 * chunk, then flushBuffer at the end of the stream to complete a body without a declared length.
 */
package velsato.editor;

public final class HttpResponseParser {

	private ResultHandler listener;
	private ByteArrayBuilder buffer = new ByteArrayBuilder();
	private ParseState state = ParseState.PROCESSING_HEADER;
	/**
	 * Remembers the state that led into PROCESSING_CRLF, so the separator step knows whether the
	 * headers just ended.
	 */
	private ParseState previousState = this.state;
	public String errorMessage;
	private HttpMessage statusLine = new HttpMessage();
	private MimeHeaders headers = new MimeHeaders();
	private MultipartBody body = new MultipartBody();
	/**
	 * Body bytes still expected; -1 means no Content-Length, in which case the body runs until
	 * flushBuffer.
	 */
	private int contentLength = 0;

	public HttpResponseParser(ResultHandler listener) {
		this.listener = listener;
	}

	/**
	 * ERROR also counts as ready, so check isError before using the result.
	 */
	public final boolean isReady() {
		return this.state == ParseState.READY || this.state == ParseState.ERROR;
	}

	public final boolean isError() {
		return this.state == ParseState.ERROR;
	}

	public final byte[] getBytes() {
		return this.buffer.bytes;
	}

	public final void flushBuffer() throws Exception {
		// Acts only while a body is open or has no declared length; in the header states it does
		// nothing.
		if (this.contentLength < 0 || this.state == ParseState.PROCESSING_BODY) {
			if (this.buffer.hasContent()) {
				byte[] chunk = this.buffer.bytes;
				this.body.append(chunk);
				this.buffer.clear();
			}
			this.finish();
		}
	}

	public final void onData(byte[] data) throws Exception {
		// Forces header-line mode, so the first line of data is read as a header rather than a
		// status line.
		this.state = ParseState.PROCESSING_ATTRIBUTES;
		this.process(data);
		this.flushBuffer();
	}

	public final void process(byte[] data) throws Exception {
		this.buffer.append(data);

		// Waits while fewer bytes are buffered than the remaining body length; e.g. with 100
		// pending and 60 buffered, nothing is parsed until a later call.
		if (this.contentLength > this.buffer.bytes.length) {
			return;
		}

		boolean finished = false;

		while (!finished) {
			// Each case sets finished back to false only after making progress, so the loop ends
			// once a state needs more input.
			finished = true;

			byte[] chunk;

			switch (this.state) {

			case PROCESSING_HEADER:
				if ((chunk = this.buffer.readLine()) != null) {
					// An empty line moves to the separator step instead of being parsed as a
					// status line.
					if (chunk.length > 0) {
						this.statusLine.parse(chunk);
						this.state = ParseState.PROCESSING_ATTRIBUTES;
					} else {
						this.expectCrlf();
					}
					finished = false;
				}
				break;

			case PROCESSING_ATTRIBUTES:
				if ((chunk = this.buffer.readLine()) != null) {
					// Each non-empty line is one header; the first empty line ends the header
					// block.
					if (chunk.length > 0) {
						this.headers.addLine(chunk);
					} else {
						this.expectCrlf();
					}
					finished = false;
				}
				break;

			case PROCESSING_CRLF:
				// With no chunk and an empty buffer, the message ends here without a body.
				if ((chunk = this.buffer.readChunk()) == null && !this.buffer.hasContent()) {
					this.finish();
					break;
				}
				// When headers just ended, startBody reads Content-Type and Content-Length and
				// switches to the body state; an empty chunk then skips two buffered bytes, which
				// are also taken off contentLength.
				if (this.buffer.hasContent() || chunk.length > 0) {
					switch (this.previousState) {

					case PROCESSING_ATTRIBUTES:
						this.startBody();
						break;
					default:
						break;
					}
					if (chunk != null && chunk.length == 0) {
						this.buffer.skip(2);
						this.contentLength -= 2;
					}
				}
				finished = false;
				break;

			case PROCESSING_BODY:
				if (this.contentLength > 0) {
					chunk = this.buffer.bytes;

					// Takes the whole buffer when it fits, otherwise copies exactly contentLength
					// bytes; e.g. with 30 left and 50 buffered it appends 30, skips 30 and
					// finishes with 20 bytes still buffered.
					if (chunk.length <= this.contentLength) {
						this.body.append(chunk);
						this.buffer.clear();
						this.contentLength -= chunk.length;
					} else {
						byte[] subChunk = new byte[this.contentLength];
						System.arraycopy(chunk, 0, subChunk, 0, this.contentLength);
						this.body.append(subChunk);
						this.buffer.skip(this.contentLength);
						this.contentLength = 0;
					}
					if (this.contentLength == 0) {
						this.finish();
					}
					break;
				} else if (this.contentLength < 0) {
					chunk = this.buffer.bytes;
					this.body.append(chunk);
					this.buffer.clear();
					break;
				} else {
					this.finish();
					break;
				}
			}
		}
	}

	private void expectCrlf() {
		this.previousState = this.state;
		this.state = ParseState.PROCESSING_CRLF;
	}

	private void startBody() throws Exception {
		// A missing Content-Type puts the parser in ERROR; the listener is not called from here.
		if (!this.headers.containsKey("Content-Type")) {
			this.errorMessage = "HTTP-Content-Type not found!";
			this.state = ParseState.ERROR;
			return;
		}
		if (this.headers.containsKey("Content-Length")) {
			this.contentLength = this.headers.getInt("Content-Length");
			// A zero or negative declared length throws rather than finishing with an empty body.
			if (this.contentLength <= 0) {
				throw new Exception("Content length can't be less or equal 0!");
			}
		} else {
			this.contentLength = -1;
		}
		this.state = ParseState.PROCESSING_BODY;
	}

	private void finish() throws Exception {
		// The parts are parsed against the headers, and the state is READY before handle runs.
		this.body.parse(this.headers);

		this.state = ParseState.READY;
		this.listener.handle(this.statusLine, this.body.parts);
	}
}
