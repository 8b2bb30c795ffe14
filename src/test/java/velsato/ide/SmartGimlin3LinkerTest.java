package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.ParameterList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The smart linker of a platform links the classes of the project that its main class reaches,
 * and leaves out the built-in classes and the classes nothing uses.
 */
public class SmartGimlin3LinkerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void copy(InputStream in, File target) throws Exception {
		target.getParentFile().mkdirs();
		Files.copy(in, target.toPath());
		in.close();
	}

	/**
	 * Compiles the given units (name, source) into the project's classes and returns their folder.
	 */
	private File compile(String[][] units) throws Exception {
		// the project's classes: public, as javac and the IDE's templates make them
		File sources = folder.newFolder("src");
		File classes = folder.newFolder("bin");
		ArrayList arguments = new ArrayList(Arrays.asList("--release", "8", "-d", classes.getPath()));
		for (String[] unit : units) {
			File source = new File(sources, unit[0] + ".java");
			FileWriter writer = new FileWriter(source);
			writer.write(unit[1]);
			writer.close();
			arguments.add(source.getPath());
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) arguments.toArray(new String[0])));
		return classes;
	}

	/**
	 * Compiles the given units (name, source) into the project's classes, links them from Main
	 * and returns the names of the archive's entries.
	 */
	private Set link(String[][] units) throws Exception {
		File classes = compile(units);

		// the built-in library of the device: the classes the linker takes as given
		File builtIn = folder.newFolder("builtin");
		FileSystem runtime = FileSystems.getFileSystem(URI.create("jrt:/"));
		for (String name : new String[] { "java/lang/Object", "java/lang/String" })
			copy(Files.newInputStream(runtime.getPath("modules/java.base/" + name + ".class")), new File(builtIn, name + ".class"));
		copy(getClass().getResourceAsStream("/velsato/system/ErrorHandler.class"), new File(builtIn, "velsato/system/ErrorHandler.class"));

		ArchiveFilePool pool = new ArchiveFilePool();
		pool.setLibraries(new ArrayList(Arrays.asList(classes)));
		pool.setBuiltInLibraries(new ArrayList(Arrays.asList(builtIn)));
		ParameterList parameters = new ParameterList();
		parameters.put("architecture", "jar");
		LinkerEntry linker = LinkerFactory.getInstance().createLinker("bft3", "app", pool, "Main", "", null, parameters);
		linker.execute(false);

		Set names = new HashSet();
		ZipInputStream archive = new ZipInputStream(new java.io.ByteArrayInputStream(((ByteResource) linker.getResults()[0]).getData()));
		for (ZipEntry entry; (entry = archive.getNextEntry()) != null;)
			names.add(entry.getName());
		return names;
	}

	@Test
	public void archiveHoldsTheClassesTheMainClassReaches() throws Exception {
		Set names = link(new String[][] {
				{ "Main", "public class Main { public static void main(String[] args) { new Used().run(3); } }" },
				{ "Used", "public class Used { int total; public void run(int n) { for (int i = 0; i < n; i++) total += i; } }" },
				{ "Unused", "public class Unused { public void idle() { } }" } });
		assertEquals(new HashSet(Arrays.asList("Main.class", "Used.class")), names);
	}

	@Test
	public void aClassThatClonesAnArrayIsLinked() throws Exception {
		Set names = link(new String[][] {
				{ "Main", "public class Main { public static void main(String[] args) { int[] a = new int[3]; a = a.clone(); } }" } });
		assertEquals(new HashSet(Arrays.asList("Main.class")), names);
	}

	@Test
	public void theSpeedyLinkerFollowsAClassListedBeforeTheMainClass() throws Exception {
		// the project's classes, listed as the layer lists them: Main last
		String[][] units = {
				{ "Extra", "public class Extra { }" },
				{ "Util", "public class Util { Object extra = new Extra(); }" },
				{ "Helper", "public class Helper { void go() { new Util(); } }" },
				{ "Main", "public class Main { public static void main(String[] args) { new Helper().go(); } }" } };
		File classes = compile(units);
		ArrayList files = new ArrayList();
		for (String[] unit : units)
			files.add(new File(classes, unit[0] + ".class"));
		File builtIn = folder.newFolder("builtin");
		FileSystem runtime = FileSystems.getFileSystem(URI.create("jrt:/"));
		copy(Files.newInputStream(runtime.getPath("modules/java.base/java/lang/Object.class")), new File(builtIn, "java/lang/Object.class"));

		ProgramLinker linker = new ProgramLinker();
		linker.setLibraries(new ArrayList());
		linker.setBuiltInLibraries(new ArrayList(Arrays.asList(builtIn)));
		linker.setFiles(files);
		linker.createArchive(new File(classes, "Main.class"));

		// Main reaches Helper, Helper reaches Util, and Util reaches Extra
		Set referenced = new HashSet();
		for (Object file : linker.getArchiveFiles())
			if (linker.isReferenced((IArchiveFile) file))
				referenced.add(((IArchiveFile) file).getName());
		assertEquals(new HashSet(Arrays.asList("Main", "Helper", "Util", "Extra")), referenced);
	}
}
