package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The smart linker's class file model: a class read by {@link FastClassReader} and written again
 * by {@link ClassFileWriter} (constant pool, members and bytecodes) still runs.
 */
public class ClassFileRoundTripTest {

	/** Straight-line code only, so the class needs no stack map frames. */
	public static class Sample {
		public static int twice(int x) {
			return x * 2 + 1;
		}

		public static String greet(String name) {
			return "hi " + name;
		}
	}

	/** Its string holds a NUL, which class files store in modified UTF-8 as two bytes. */
	public static class Nul {
		public static String text() {
			return "a\u0000b";
		}
	}

	private static final String NAME = Sample.class.getName();

	private static final class Loader extends ClassLoader {
		Loader() {
			super(null);
		}

		Class<?> define(byte[] data) {
			return defineClass(NAME, data, 0, data.length);
		}
	}

	private static JavaClassFile read() throws Exception {
		InputStream in = Sample.class.getResourceAsStream("ClassFileRoundTripTest$Sample.class");
		return new FastClassReader(new ValueCache()).loadFromStream(null, "Sample.class", in, true, true);
	}

	@Test
	public void classReadAndWrittenAgainRuns() throws Exception {
		JavaClassFile file = read();
		assertEquals(NAME.replace('.', '/'), file.getClassName());
		assertNotNull(file.methods.find("twice", "(I)I"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedOutputStream out = new BufferedOutputStream(bytes);
		new ClassFileWriter().write(file, out, false);
		out.flush();

		Class<?> copy = new Loader().define(bytes.toByteArray());
		Method twice = copy.getMethod("twice", int.class);
		Method greet = copy.getMethod("greet", String.class);
		assertEquals(11, twice.invoke(null, 5));
		assertEquals("hi you", greet.invoke(null, "you"));
	}

	@Test(expected = NotAClassFileException.class)
	public void dataWithoutClassMagicIsNoClassFile() throws Exception {
		new FastClassReader(new ValueCache()).loadFromStream(null, "x.class",
				new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 0, 0, 0, 0}), true, true);
	}

	@Test
	public void nulInStringConstantIsReadBack() throws Exception {
		ValueCache cache = new ValueCache();
		InputStream in = Nul.class.getResourceAsStream("ClassFileRoundTripTest$Nul.class");
		JavaClassFile file = new FastClassReader(cache).loadFromStream(null, "Nul.class", in, true, true);
		assertTrue(file.constantPool.contains(cache.getUtf8("a\u0000b")));
	}
}
