package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The stack trace table ("application.jcst") that the Gimlin 4 linker packs for the device's
 * ErrorHandler: each class entry points at a method list of its own.
 */
public class JcstWriterTest {

	public static class First {
		public int one() {
			return 1;
		}
	}

	public static class Second {
		public int two() {
			return 2;
		}
	}

	private static JavaClassFile read(Class<?> type) throws Exception {
		String file = type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class";
		return new FastClassReader(new ValueCache()).loadFromStream(null, file, type.getResourceAsStream(file), true, true);
	}

	@Test
	public void eachClassHasItsOwnMethodList() throws Exception {
		ProgramConfig config = new ProgramConfig("app");
		config.preloadNames.add(new ProcessEntry(read(First.class), config));
		config.preloadNames.add(new ProcessEntry(read(Second.class), config));
		JcstWriter writer = new JcstWriter(config);
		writer.perform();

		// as ErrorHandler reads it: class entries of four words from offset 8, method entries of
		// three words up to one that begins with 0
		ByteBuffer table = ByteBuffer.wrap(writer.bytes);
		for (int entry = 8; entry < 8 + 2 * 16; entry += 16) {
			int methods = 0;
			for (int method = table.getInt(entry + 8); table.getInt(method) != 0; method += 12)
				methods++;
			// the constructor and one method
			assertEquals(2, methods);
		}
	}
}
