package velsato.util.component;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import velsato.util.library.Library;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A component's class reference is saved with the ClassRefMapper and read back when the component loads.
 */
public class ClassRefMapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSavedClassReferenceIsReadBack() throws Exception {
		ClassRef saved = new ClassRef();
		saved.setName("Lamp");
		saved.addJavaSource("src/Lamp.java");
		saved.addListener(new ClassListener("setListener", "changed"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		IMarshallingContext out = MarshallingContextFactory.create("jibx", xml);
		new ClassRefMapper().marshal(saved, out);
		out.endDocument();
		ClassRef read = (ClassRef) new ClassRefMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xml.toByteArray())));
		assertEquals("src/Lamp.java", read.getJavaSources().get(0));
		assertEquals(1, read.getListeners().size());
	}

	@Test
	public void aJavaSourceOfTheLibraryIsNamedWithTheLibrary() throws Exception {
		File library = folder.newFolder("base");
		Files.write(new File(library, "lamp.cmp").toPath(), ("<component name=\"lamp\"><interface width=\"10\" height=\"10\"/>"
				+ "<implementation><layer domain=\"classref\"><classref name=\"Lamp\">"
				+ "<javasource ref=\"/src/Lamp.java\"/></classref></layer></implementation></component>")
				.getBytes(StandardCharsets.UTF_8));
		Library base = new Library();
		base.load(library.getPath());
		List components = base.getEntityList(false);
		assertEquals(1, components.size());
		Implementation implementation = ((Component) components.get(0)).getImplementation();
		ClassRef read = ((ClassImplementationContent) implementation.getImplementationAdapterByDomain("classref")
				.getContent()).getClassRef();
		assertEquals("base/src/Lamp.java", read.getJavaSources().get(0));
	}
}
