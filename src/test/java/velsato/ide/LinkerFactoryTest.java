package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The linker of a platform: chosen by its type id, in any case.
 */
public class LinkerFactoryTest {

	private static LinkerEntry linker(String type) {
		return LinkerFactory.getInstance().createLinker(type, "app", null, "Main", "", null, null);
	}

	@Test
	public void platformTypeSelectsLinker() {
		assertEquals(FastLinker.class, linker("BFT3").getClass());
		assertEquals(ArchiveLinker2.class, linker("gimlin4").getClass());
		assertEquals(ImageLinkTarget.class, linker("rom").getClass());
		assertEquals(SimulationTarget.class, linker("Moct").getClass());
		assertNull(linker("unknown"));
	}
}
