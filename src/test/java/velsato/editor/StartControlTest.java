package velsato.editor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartControlTest {

	@Test
	public void aStartControlCarriesItsValueThroughTheMap() {
		StartControl received = new StartControl();
		received.setMapInternal(new StartControl(4711L).getMapInternal());
		assertEquals(4711L, received.value);
	}
}
