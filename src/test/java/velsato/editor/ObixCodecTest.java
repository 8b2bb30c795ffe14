/*
 * Builds a small tree of named values under a root and passes it through ObixEncoder.encode and
 * then ObixDecoder.decode. It checks that the name, href, contract, values, writable flag and
 * parent link come back. A second test does the same for an error notice, and checks the null
 * results for text that cannot be decoded and for a null object.
 */
package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObixCodecTest {

	@Test
	public void anObjectTreeSurvivesEncodingAndDecoding() throws Exception {
		BaseType root = new BaseType("lamp");
		root.href = new Uri("http://host/lamp/");
		root.contract = new ObixContract("obix:Point");
		BoolValue on = new BoolValue();
		on.name = "on";
		on.value = true;
		on.writable = true;
		IntValue level = new IntValue();
		level.name = "level";
		level.value = -7;
		StringValue label = new StringValue();
		label.name = "label";
		// The quotes and angle brackets must be escaped on encoding and restored on decoding, or
		// the string comparison on the copy fails.
		label.setValue("a \"b\" <c>");
		root.add(on);
		root.add(level);
		root.add(label);

		BaseType copy = ObixDecoder.decode(ObixEncoder.encode(root));

		assertEquals("lamp", copy.name);
		assertEquals("http://host/lamp/", copy.href.uri);
		assertEquals("obix:Point", copy.contract.toString());
		assertTrue(copy.getChild("on").getValue());
		assertTrue(copy.getChild("on").writable);
		assertEquals(-7, copy.getChild("level").getLong());
		assertEquals("a \"b\" <c>", copy.getChild("label").getString());
		// The decoder has to link each child back to the decoded root, not only rebuild its value.
		assertEquals(copy, copy.getChild("level").parent);
	}

	@Test
	public void errorsKeepTheirKindAndBadTextGivesNull() {
		ErrorNotice error = new ErrorNotice("Target object not found");
		error.contract = new ObixContract("obix:BadUriErr");
		BaseType copy = ObixDecoder.decode(ObixEncoder.encode(error));
		assertTrue(copy.isError());
		assertEquals("obix:BadUriErr", copy.contract.toString());
		// "x" is no integer value, so this element is expected to decode to null instead of
		// throwing.
		assertNull(ObixDecoder.decode("<int val='x'/>"));
		assertNull(ObixEncoder.encode(null));
	}
}
