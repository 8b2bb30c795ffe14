package velsato.tools.MelodyEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class PropertiesFileTest {

	private static Properties read(File file) throws Exception {
		Properties read = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			read.load(in);
		}
		return read;
	}

	@Test
	public void eachSettingsFileKeepsItsOwnSettings() throws Exception {
		File first = File.createTempFile("first", ".properties");
		File second = File.createTempFile("second", ".properties");
		first.deleteOnExit();
		second.deleteOnExit();
		PropertiesFile settings = new PropertiesFile(first.getPath(), null, "first");
		new PropertiesFile(second.getPath(), null, "second");
		settings.setInt("tempo", 120);
		settings.saveFile();
		assertEquals("120", read(first).getProperty("tempo"));
		assertNull(read(second).getProperty("tempo"));
	}
}
