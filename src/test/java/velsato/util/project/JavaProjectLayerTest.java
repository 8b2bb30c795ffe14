package velsato.util.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.util.Collections;

import velsato.editor.JavaFileContent;
import velsato.util.file.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaProjectLayerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File source(String name, String text) throws Exception {
		File file = new File(folder.getRoot().getPath(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void javaSourcesArePresentedWithTheirClasses() throws Exception {
		JavaProjectLayer layer = new JavaProjectLayer();
		JavaFileContent content = (JavaFileContent) layer.createEditableContent(
				source("Demo.java", "package demo;\npublic class Demo { class Inner {} }\nclass Helper {}\n"));
		assertEquals("demo", content.getPackageName());
		assertEquals(2, content.getClasses().length);
		assertEquals("demo.Demo", content.getClasses()[0].getQualifiedName());
	}

	@Test
	public void classesLayerKeepsItsFilesWhenTheSameListIsSetAgain() throws Exception {
		ClassesProjectLayer layer = new ClassesProjectLayer();
		File notes = source("notes.txt", "notes\n");
		layer.setFiles(Collections.singletonList(notes));
		layer.setFiles(Collections.singletonList(new File(notes.getPath())));
		assertEquals(Collections.singletonList(notes), layer.getFiles());
	}

	@Test
	public void contentsOfASourceDirectoryAreNotListedAtTheRoot() throws Exception {
		source("Demo.java", "package demo;\npublic class Demo {}\n");
		JavaProjectLayer layer = new JavaProjectLayer();
		layer.setParentProject(new Project());
		layer.addInternal(new File(folder.getRoot().getPath()));
		assertTrue(layer.listContents(null).isEmpty());
	}
}
