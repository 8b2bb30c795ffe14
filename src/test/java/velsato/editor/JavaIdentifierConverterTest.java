package velsato.editor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Names become Java identifiers: separators go and the next letter is capitalized */
public class JavaIdentifierConverterTest {

	@Test
	public void separatorsInARowAreAllRemoved() {
		assertEquals("MyVar", JavaIdentifierConverter.toJavaIdentifier("my  var"));
		assertEquals("MyVar", JavaIdentifierConverter.toJavaIdentifier("my - var"));
	}
}
