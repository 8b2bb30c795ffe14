package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Settings kept in the preferences are copied from one node to another */
public class PreferencesPropertiesTest {

	private final PreferencesProperties source = new PreferencesProperties("test/prefscopy/source");
	private final PreferencesProperties target = new PreferencesProperties("test/prefscopy/target");

	@After
	public void removeNodes() {
		source.remove();
		target.remove();
	}

	@Test
	public void putAllCopiesPlainValuesAndLists() {
		source.put("port", "COM3");
		source.putList("paths", Arrays.asList(new String[] { "a", "b" }));
		target.putAll(source);
		assertEquals("COM3", target.get("port", null));
		assertEquals(Arrays.asList(new String[] { "a", "b" }), target.getList("paths", null));
	}
}
