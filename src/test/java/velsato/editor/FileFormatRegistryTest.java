package velsato.editor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Project > New > Java source: the Java editor makes its new file with the Java source dialog
 * when the format that the registry gives for Java sources is of category "java".
 */
public class FileFormatRegistryTest {

	@Test
	public void javaSourcesAreOfTheJavaCategory() throws Exception {
		assertEquals("java", FileFormatRegistry.getByExtension("Hello.java").getCategory());
	}
}
