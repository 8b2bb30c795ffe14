package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * A key stored as a list is read by get through its first element.
 */
public class PropertyTreeTest {

	@Test
	public void anEmptyListReadsAsTheDefault() {
		PropertyTree tree = new PropertyTree();
		tree.putList("names", new ArrayList());
		assertEquals("none", tree.get("names", "none"));
		assertEquals(7, tree.getInt("names", 7));
	}
}
