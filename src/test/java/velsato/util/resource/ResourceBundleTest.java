package velsato.util.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import velsato.util.plugin.PluginClassLoader;

public class ResourceBundleTest {

	/** A library keeps its strings in rsc/lang, as its images in rsc/images; its bundle finds them */
	@Test
	public void aLibraryBundleReadsTheStringsOfItsRscFolder() throws Exception {
		File library = File.createTempFile("library", "");
		library.delete();
		File lang = new File(library, "rsc/lang");
		lang.mkdirs();
		FileWriter out = new FileWriter(new File(lang, "resources.properties"));
		out.write("lamp.name=Lamp\n");
		out.close();

		ResourceBundle bundle = new ResourceBundle("", new PluginClassLoader(library.getPath()));

		assertEquals("Lamp", bundle.getString("lamp.name"));
	}
}
