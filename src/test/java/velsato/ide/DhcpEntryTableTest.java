package velsato.ide;

import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The table of DHCP entries of the device browser.
 */
public class DhcpEntryTableTest {

	@Test
	public void anEntryOfAReplacedListCanBeAddedAgain() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			DhcpEntryTable table = new DhcpEntryTable(shell, new DefaultProperties(), SWT.NONE);
			DhcpEntry entry = new DhcpEntry(new byte[] { 0, 1, 2, 3, 4, 5 }, new byte[] { 127, 0, 0, 2 },
					new byte[] { (byte) 255, 0, 0, 0 }, new byte[] { 127, 0, 0, 1 }, null);
			table.setEntryList(Arrays.asList(entry));
			table.setEntryList(Collections.emptyList());
			table.addEntry(entry);
			assertSame(entry, table.getEntry(entry.mac));
		} finally {
			shell.dispose();
		}
	}
}
