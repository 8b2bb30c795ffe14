package velsato.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypedPropertiesTest {

	@Test
	public void valuesPutDirectlyAreReadBackByTheGetters() {
		TypedProperties map = new TypedProperties();
		map.put("baud", 9600);
		map.put("start", 123456789012L);
		map.put("parity", true);
		map.put("data", new byte[] { 1, (byte) 0xff });
		assertEquals(9600, map.getInt("baud"));
		assertEquals(123456789012L, map.getLong("start"));
		assertTrue(map.getBoolean("parity"));
		assertArrayEquals(new byte[] { 1, (byte) 0xff }, map.getBytes("data"));
		assertEquals("9600", map.getString("baud"));
	}

	@Test
	public void aStartControlCarriesItsValueThroughTheMap() {
		StartControl received = new StartControl();
		received.setMapInternal(new StartControl(4711L).getMapInternal());
		assertEquals(4711L, received.value);
	}
}
