package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The comm log wrapper as the diagnostics dialog fills it: each message keeps its level.
 */
public class LogRegistryTest {

	@Test
	public void infoAndErrorMessagesKeepTheirLevels() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LogRegistry.register("velsato.test.levels", new ConsoleLogger(new PrintStream(out, true)));
		try {
			LogRegistry log = LogRegistry.getLogger("velsato.test.levels");
			log.info("java.library.path: /usr/lib");
			log.error("Failed listing network interfaces!", new Exception("down"));
		} finally {
			LogRegistry.unregister("velsato.test.levels");
		}
		String nl = System.getProperty("line.separator");
		assertEquals("INFO: java.library.path: /usr/lib" + nl
				+ "ERROR: Failed listing network interfaces!\njava.lang.Exception: down" + nl, out.toString());
	}
}
