package velsato.util.domain.netlist.merger;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.domain.netlist.Net;
import velsato.util.domain.netlist.Netlist;

import org.junit.Test;

/**
 * Two netlists merged the way TestNetlistMerger merges them.
 */
public class NetlistMergerTest {

	private static Netlist netlist(String name) throws Exception {
		String chart = "<chart name='" + name + "'><instancelist>"
			+ "<instance component='lib/And.xml' id='I1' name='and'/>"
			+ "<instance component='lib/Or.xml' id='I2' name='or'/>"
			+ "</instancelist><netlist><net id='N1'>"
			+ "<segment><node idref='I1' connector='out'/><node idref='I2' connector='in'/></segment>"
			+ "</net></netlist></chart>";
		return Netlist.load("", null, new ByteArrayInputStream(chart.getBytes("UTF-8")));
	}

	@Test
	public void everyMergedNetHasItsOwnId() throws Exception {
		NetlistMerger merger = new NetlistMerger();
		merger.addNetlist(netlist("merge1"));
		merger.addNetlist(netlist("merge2"));

		List nets = merger.calculateResult().getNetList();
		Set ids = new HashSet();
		for (Iterator it = nets.iterator(); it.hasNext();) {
			ids.add(((Net) it.next()).getInstID());
		}
		assertEquals(2, nets.size());
		assertEquals(2, ids.size());
	}
}
