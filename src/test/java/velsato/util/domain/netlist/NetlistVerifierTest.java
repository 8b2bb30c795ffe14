package velsato.util.domain.netlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.util.component.IfConnector;
import velsato.util.component.ItemInstance;
import velsato.util.library.Library;

public class NetlistVerifierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anIncompatibleInstanceKeepsAllItsConnectorsInTheBackup() throws Exception {
		File dir = tmp.newFolder("gates");
		Files.write(new File(dir, "and.cmp").toPath(), ("<component name='and'><interface width='3' height='3'>"
				+ "<connector id='out' name='out' access='w' align='right'/>"
				+ "</interface></component>").getBytes("UTF-8"));
		Library library = new Library();
		library.load(dir.getPath());
		Hashtable libraries = new Hashtable();
		libraries.put(library.getName(), library);
		String chart = "<chart name='demo'><instancelist>"
			+ "<instance component='" + library.getName() + "/and' id='C' name='and'/>"
			+ "<input id='P1' name='a'/><output id='P2' name='b'/>"
			+ "</instancelist><netlist>"
			+ "<net id='N1'><segment><node idref='C' connector='out'/><node idref='P2' connector='connector_0'/></segment></net>"
			+ "<net id='N2'><segment><node idref='P1' connector='connector_0'/><node idref='C' connector='in'/></segment></net>"
			+ "</netlist></chart>";
		Netlist netlist = Netlist.load("", null, new ByteArrayInputStream(chart.getBytes("UTF-8")));

		NetlistVerifier.verify(netlist, libraries, null);

		ItemInstance and = (ItemInstance) netlist.getItemList().get(0);
		assertTrue(and.isGeneric());
		List connectors = and.getInterfaceBackup().getConnectorList();
		assertEquals(2, connectors.size());
		assertEquals("out", ((IfConnector) connectors.get(0)).getId());
		assertEquals("in", ((IfConnector) connectors.get(1)).getId());
	}
}
