package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ROM target of the classic linker writes the project's classes as assembler source, with
 * the members they use resolved in the class set and in the runtime library.
 */
public class RomSourceWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void compile(String... options) throws Exception {
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, options));
	}

	private static File write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void linkedClassesBecomeAssemblerSource() throws Exception {
		// a runtime library of the device that holds just java.lang.Object
		File runtimeSource = folder.newFolder("runtime-src");
		File runtime = folder.newFolder("runtime");
		File object = write(runtimeSource, "java/lang/Object.java", "package java.lang; public class Object { public Object() { } }");
		compile("--patch-module", "java.base=" + runtimeSource, "-d", runtime.getPath(), object.getPath());

		File sources = folder.newFolder("src");
		File classes = folder.newFolder("bin");
		compile("--release", "8", "-d", classes.getPath(),
				write(sources, "Main.java", "public class Main { static void start() { new Used().run(3); } }").getPath(),
				write(sources, "Used.java", "public class Used { int total; void run(int n) { total += n; } }").getPath());

		ClassFileSet set = new ClassFileSet(Arrays.asList(new ClassFile(new File(classes, "Main.class")),
				new ClassFile(new File(classes, "Used.class"))), runtime);
		RomSourceWriter writer = new RomSourceWriter();
		MessageLog.clear();
		writer.linkClasses(set);
		String source = new String(writer.getBytes());

		assertEquals("[]", MessageLog.getMessages(2).toString());
		assertTrue(source, source.contains("Main_header:"));
		assertTrue(source, source.contains("Used_header:"));
		assertTrue(source, source.contains("\tDB\t0x01,0x00,0x04,\"Used\""));
		// each label is defined once
		Set labels = new HashSet();
		for (String line : source.split("\n"))
			if (line.endsWith(":"))
				assertTrue(line, labels.add(line));
		// a second call returns the same source
		assertEquals(source, new String(writer.getBytes()));
	}

	@Test
	public void aPlaceholderAfterBracketedTextWithABlankIsExpanded() {
		// a label line of the ROM source whose pattern starts with a bracketed remark
		TemplateValue.content = "Used_header";
		TemplateValue.intValue = 12;
		assertEquals("<label set> Used_header\tEQU\t12",
				TemplateValue.expandPatterns("<label set> <String>\tEQU\t<Value>", new PlaceholderTable(5)));
	}
}
