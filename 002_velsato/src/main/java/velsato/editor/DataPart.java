package velsato.editor;

/**
 * One part of an HTTP message body: its MIME headers (Content-ID, Content-Type) and its bytes.
 */
public final class DataPart {

	public MimeHeaders headers;

	public byte[] data;
}
