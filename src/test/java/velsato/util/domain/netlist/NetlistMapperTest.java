package velsato.util.domain.netlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import velsato.util.component.ItemInstance;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

public class NetlistMapperTest {

	private static final String CHART =
		"<chart name='demo'><instancelist>"
		+ "<instance component='lib\\And.xml' id='I1' name='and'/>"
		+ "<instance component='lib/Or.xml' id='I2' name='or'/>"
		+ "</instancelist><netlist><net id='N1'>"
		+ "<segment><node idref='I1' connector='out'/><vertex x='10' y='20'/></segment>"
		+ "<segment><vertex x='10' y='20'/><node idref='I2' connector='in'/></segment>"
		+ "</net></netlist></chart>";

	private static String text(Connection c) {
		return c.m_componentID1 + "." + c.m_connectorID1 + "-" + c.m_componentID2 + "." + c.m_connectorID2;
	}

	@Test
	public void segmentsMeetingAtOnePointShareTheirVertex() throws Exception {
		Netlist netlist = new NetlistMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(CHART.getBytes("UTF-8"))));
		assertEquals("demo", netlist.getName());
		List items = netlist.getItemList();
		assertEquals(3, items.size());
		assertEquals("lib/And.xml", ((ItemInstance) items.get(0)).getSource());
		ItemInstance vertex = (ItemInstance) items.get(2);
		assertTrue(vertex.isVertex());
		assertEquals(10f, vertex.getPosition().x, 0f);

		List connections = ((Net) netlist.getNetList().get(0)).getConnectionList();
		assertEquals(2, connections.size());
		assertEquals("I1.out-V_0.", text((Connection) connections.get(0)));
		assertEquals("V_0.-I2.in", text((Connection) connections.get(1)));
	}

	@Test
	public void unknownElementInSegmentAddsNoConnection() throws Exception {
		String chart = "<chart name='demo'><instancelist>"
			+ "<instance component='lib/And.xml' id='I1' name='and'/>"
			+ "<instance component='lib/Or.xml' id='I2' name='or'/>"
			+ "</instancelist><netlist><net id='N1'><segment>"
			+ "<node idref='I1' connector='out'/><node idref='I2' connector='in'/><note/>"
			+ "</segment></net></netlist></chart>";
		Netlist netlist = new NetlistMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(chart.getBytes("UTF-8"))));
		List connections = ((Net) netlist.getNetList().get(0)).getConnectionList();
		assertEquals(1, connections.size());
		assertEquals("I1.out-I2.in", text((Connection) connections.get(0)));
	}
}
