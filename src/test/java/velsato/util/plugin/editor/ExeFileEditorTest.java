package velsato.util.plugin.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import velsato.util.display.swt.ImageFactory;
import velsato.util.project.FileContent;

import org.eclipse.swt.graphics.Image;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A system program added as an editor (Open with, Extras > Editors > New): its icon is looked
 * up as the editors dialog shows it, and it is started on the file it opens.
 */
public class ExeFileEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aSystemProgramOpensTheFile() throws Exception {
		File opened = new File(folder.getRoot(), "opened.txt");
		// the editor starts the program once without a file when it is added
		File program = folder.newFile("viewer");
		Files.write(program.toPath(), ("#!/bin/sh\n[ -n \"$1\" ] && echo \"$1\" > " + opened + ".part && mv " + opened + ".part " + opened + "\n").getBytes());
		program.setExecutable(true);
		ExeFileEditor editor = new ExeFileEditor(program.getPath());
		// the program's file is no picture: its icon is asked of the desktop shell (sun.awt.shell)
		Image icon = ImageFactory.getImage(editor.getIcon(), 16, 16);
		if (icon != null)
			icon.dispose();

		File file = folder.newFile("notes.txt");
		editor.setContent(new FileContent(new velsato.util.file.File(file), null));
		for (int i = 0; i < 100 && !opened.exists(); i++)
			Thread.sleep(50);
		assertEquals(file.getAbsolutePath(), new String(Files.readAllBytes(opened.toPath())).trim());
	}
}
