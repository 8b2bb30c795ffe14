package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.tools.ToolProvider;

import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.plugin.linker.TargetList;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;
import velsato.util.project.Project;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs on the linked image of a BFT3 project, begun behind the licence check with a profile and
 * a project built here: Tools > Find the source position of an error, and Pack'n'Go.
 */
public class Bft3ProjectTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void copy(InputStream in, File target) throws Exception {
		target.getParentFile().mkdirs();
		Files.copy(in, target.toPath());
		in.close();
	}

	/** A project whose main class counts up in line 4, for a BFT3 device. */
	private Project project() throws Exception {
		File sources = folder.newFolder("src");
		File classes = folder.newFolder("bin");
		File source = new File(sources, "Main.java");
		FileWriter writer = new FileWriter(source);
		writer.write("public class Main {\n"
				+ "  public static void main(String[] args) {\n"
				+ "    int total = 0;\n"
				+ "    for (int i = 0; i < 3; i++) total += i;\n"
				+ "  }\n"
				+ "}\n");
		writer.close();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"--release", "8", "-d", classes.getPath(), source.getPath()));
		File manifest = new File(classes, "META-INF/MANIFEST.MF");
		manifest.getParentFile().mkdir();
		Files.write(manifest.toPath(), "Main-Class: Main\n".getBytes());
		File builtIn = folder.newFolder("builtin");
		FileSystem runtime = FileSystems.getFileSystem(URI.create("jrt:/"));
		for (String name : new String[] { "java/lang/Object", "java/lang/String", "java/lang/Throwable" })
			copy(Files.newInputStream(runtime.getPath("modules/java.base/" + name + ".class")), new File(builtIn, name + ".class"));
		copy(getClass().getResourceAsStream("/velsato/system/ErrorHandler.class"), new File(builtIn, "velsato/system/ErrorHandler.class"));
		// the ids the firmware of the device gives its core classes and exceptions
		String[] core = { "java/lang/Object", "java/lang/Thread", "java/lang/String", "velsato/io/Display", "velsato/io/Keyboard",
				"velsato/lang/Deadline", "velsato/io/Resource", "velsato/graphics/XDisplay", "velsato/comm/FT1_2", "velsato/io/File",
				"velsato/io/FileInputStream", "velsato/io/FileOutputStream", "java/lang/Throwable", "velsato/system/ErrorHandler",
				"velsato/net/DatagramSocket", "velsato/net/Socket", "velsato/net/ServerSocket", "velsato/net/SocketInputStream",
				"velsato/net/SocketOutputStream", "java/lang/InterruptedException", "java/lang/ArrayIndexOutOfBoundsException",
				"java/lang/IndexOutOfBoundsException", "java/io/IOException", "java/lang/NumberFormatException",
				"velsato/lang/DeadlineMissException", "java/lang/NullPointerException", "java/lang/ArithmeticException",
				"java/lang/NegativeArraySizeException", "java/lang/IllegalMonitorStateException", "java/lang/IllegalArgumentException",
				"java/lang/ArrayStoreException", "java/lang/ClassCastException", "java/lang/CloneNotSupportedException",
				"java/io/FileNotFoundException" };
		StringBuilder ids = new StringBuilder("<classids created='' modified='' buildID='1'>");
		for (int i = 0; i < core.length; i++)
			ids.append("<class name='" + core[i] + "' id='" + (i + 1) + "'/>");
		new File(builtIn, "META-INF").mkdir();
		Files.write(new File(builtIn, "META-INF/CLASSIDS.XML").toPath(), ids.append("</classids>").toString().getBytes());

		// the profile of a bft3 device and a project for it, as the licensed IDE hands them on
		final TargetList options = new TargetList();
		ParameterList parameters = new ParameterList();
		parameters.put("architecture", "BFT3");
		options.setParameterList("debugger", parameters);
		options.setParameterList("upload", parameters);
		Profile profile = new Profile() {
			@Override
			public String getProtocol() {
				return "BFT3";
			}

			@Override
			public String getBinarySuffix() {
				return "bin";
			}

			@Override
			public TargetList getLinkerOptions() {
				return options;
			}

			@Override
			public List getLibraryNames() {
				return new ArrayList();
			}
		};
		profile.identifier = new ProfileIdentifier("VelsaTo-BFT3|20070312|1.2");
		Project project = new Project();
		project.setProfile(profile);
		project.setMainClassName("Main");
		ArchiveFilePool pool = new ArchiveFilePool();
		pool.setLibraries(new ArrayList(Arrays.asList(classes)));
		pool.setBuiltInLibraries(new ArrayList(Arrays.asList(builtIn)));
		pool.setFiles(Arrays.asList(manifest));
		project.setArchiveFilePool(pool);
		return project;
	}

	@Test
	public void anOffsetInTheLinkedImageMapsToItsSourceLine() throws Exception {
		Project project = project();
		BftDevice device = new BftDevice();
		device.setProfile(project.getProfile());
		device.setRequest(null);
		IProjectEntry target = (IProjectEntry) device.getService(velsato.ide.FileSystem.class)
				.getPartitions(ProjectSession.supportedTypes).get(0);

		// the first offset of the image that lies in code with line numbers
		LinkerEntry linker = LinkerFactory.getInstance().createLinker("bft3", "app", project.getArchiveFilePool(), "Main", "",
				target, project.getProfile().getLinkerOptions().getParameterList("debugger"));
		linker.execute(true);
		SourceLocator locator = linker.getOutput();
		int offset = 0;
		while (locator.getSourcePosition(offset) == null)
			assertTrue(++offset < ((ByteResource) linker.getResults()[0]).getData().length);

		SourceLocation error = new DebugTarget(project, LinkerFactory.getInstance(), target, offset, 2).getErrorInfo();
		assertEquals("NullPointerException", error.label);
		assertEquals("Sourceline: Main#main.([Ljava/lang/String;)V(3)", error.toString());
		assertEquals("Main.java", error.getFileName());
		try {
			new DebugTarget(project, LinkerFactory.getInstance(), target, 0, 2);
			fail("offset 0 lies before every method");
		} catch (DebuggerException e) {
			assertEquals("The error cannot be traced back to a source line.", e.getMessage());
		}
	}

	@Test
	public void packAndGoWritesAnImageOfEachPartition() throws Exception {
		Display display = Display.getDefault();
		PackWizard wizard = new PackWizard();
		wizard.project = project();
		wizard.profile = wizard.project.getProfile();
		wizard.projectFile = new File(folder.getRoot(), "demo");
		wizard.importFiles = Arrays.asList(folder.newFile("logo.txt"));
		Files.write(((File) wizard.importFiles.get(0)).toPath(), "a picture for the device".getBytes());
		PackWizard.setFinishable(wizard, true);
		// the virtual device on a folder that the wizard collects the partitions of
		File partitions = folder.newFolder("pack-n-go");
		List targets = DeviceFinder.createVirtualDevice(wizard.profile, partitions).getService(velsato.ide.FileSystem.class).getPartitions();
		ProgressWindow window = new ProgressWindow(new Shell(display), 256);

		Thread packing = new PackagingThread(wizard, targets, wizard.profile.getLinkerOptions().getParameterList("upload"),
				partitions, window, display, wizard.profile);
		packing.start();
		while (packing.isAlive())
			if (!display.readAndDispatch())
				packing.join(10);

		assertTrue(PackWizard.isFinishable(wizard));
		byte[] application = Files.readAllBytes(new File(partitions, "application.bin").toPath());
		byte[] romfs = Files.readAllBytes(new File(partitions, "romfs.bin").toPath());
		assertTrue(application.length > 0 && romfs.length > 0);
		byte[] image = Files.readAllBytes(new File(folder.getRoot(), "demo.bin").toPath());
		assertArrayEquals(application, Arrays.copyOf(image, application.length));
		assertArrayEquals(romfs, Arrays.copyOfRange(image, application.length, image.length));
		// the folder device of the run is dropped from the file driver again
		assertNull(FileDriver.findEntry(partitions));
	}

	@Test
	public void theManifestOfAMainClassInAPackageGetsItsClassId() throws Exception {
		// class ids are keyed by the class file's name, the manifest names the class as Java does
		Gimlin3Prelinker ids = new Gimlin3Prelinker(new ClassesPool(0));
		ids.classIds = new HashMap();
		ids.classIds.put("demo/Main", Integer.valueOf(0x8001));
		ResourceFile manifest = new ResourceFile(null, "META-INF/MANIFEST.MF", "Main-Class: demo.Main\n".getBytes());
		new GimlinArchiveWriter(ids).save(manifest);
		assertEquals("Main-Class: demo.Main\nMain-Class-ID: 0x8001\n", new String(manifest.content));
	}
}
