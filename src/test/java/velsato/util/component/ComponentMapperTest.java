package velsato.util.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.util.library.Library;

public class ComponentMapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aMappedPropertyTakesTheNetlistComponentsPropertyAndLeavesTheLibraryAsItIs() throws Exception {
		File dir = tmp.newFolder("parts");
		Files.write(new File(dir, "led.cmp").toPath(), ("<component name='led'><interface width='3' height='3'>"
				+ "<property id='color' name='Colour'/></interface></component>").getBytes("UTF-8"));
		Files.write(new File(dir, "board.net").toPath(), ("<chart name='board'><instancelist>"
				+ "<instance component='parts/led' id='L1' name='led'/></instancelist><netlist/></chart>").getBytes("UTF-8"));
		Library library = new Library();
		library.load(dir.getPath());
		Hashtable libraries = new Hashtable();
		libraries.put(library.getName(), library);
		String panel = "<component name='panel'><interface width='3' height='3'>"
				+ "<property id='c' name='Lamp' map='L1.color'/></interface>"
				+ "<implementation><layer domain='netlist'><netlist ref='parts/board'/></layer></implementation></component>";

		Component read = Component.load("", null, new ByteArrayInputStream(panel.getBytes("UTF-8")), libraries);

		assertTrue(read.getInterface().getPropertyById("c").wasMapped());
		IfProperty color = Component.load("parts/led", libraries, false).getInterface().getPropertyById("color");
		assertEquals("color", color.getId());
		assertEquals("Colour", color.getName());
	}
}
