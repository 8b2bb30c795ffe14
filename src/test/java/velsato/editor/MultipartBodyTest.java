package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class MultipartBodyTest {

	private static DataPart part(String id, String type, String data) {
		DataPart part = new DataPart();
		part.headers = new MimeHeaders();
		part.headers.put("Content-ID", id);
		part.headers.put("Content-Type", type);
		part.data = data.getBytes();
		return part;
	}

	/** Serializes two parts in the given format and parses them back through the headers. */
	private static Hashtable roundTrip(AttachmentFormat format) throws Exception {
		ContentTypeHeader type = new ContentTypeHeader();
		type.multipart = true;
		type.format = format;
		MultipartBody out = new MultipartBody();
		out.parts.put("soap", part("soap", "text/xml", "<s/>"));
		out.parts.put("img", part("img", "binary", "12345"));
		byte[] body = out.serialize(type);

		MimeHeaders headers = new MimeHeaders();
		headers.put("Content-Type", type.getContentType());
		MultipartBody in = new MultipartBody();
		in.append(body);
		in.parse(headers);
		return in.parts;
	}

	@Test
	public void dimeAndMimeBodiesKeepEveryPart() throws Exception {
		for (AttachmentFormat format : AttachmentFormat.values()) {
			Hashtable parts = roundTrip(format);
			assertEquals(format.name(), 2, parts.size());
			assertEquals("<s/>", new String(((DataPart) parts.get("soap")).data));
			assertEquals("12345", new String(((DataPart) parts.get("img")).data));
			assertEquals("binary", ((DataPart) parts.get("img")).headers.getString("Content-Type"));
		}
	}

	@Test
	public void multipartTypeWithoutBoundaryKeepsTheBodyAsOnePart() throws Exception {
		MimeHeaders headers = new MimeHeaders();
		headers.put("Content-Type", "multipart/related; type=text/xml");
		headers.put("Content-ID", "soap");
		MultipartBody in = new MultipartBody();
		in.append("<s/>".getBytes());
		in.parse(headers);
		assertEquals(1, in.parts.size());
		assertEquals("<s/>", new String(((DataPart) in.parts.get("soap")).data));
	}
}
