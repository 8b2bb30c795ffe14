package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The file list of the IDE's dialogs: files listed, cleared and listed again.
 */
public class FileListCompositeTest {

	private Shell shell;
	private FileListComposite list;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
		list = new FileListComposite(shell, SWT.NONE);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void fileClearedFromTheListCanBeAddedAgain() throws Exception {
		File file = File.createTempFile("filelist", ".txt");
		file.deleteOnExit();
		List files = Collections.singletonList(file);
		list.setFiles(files);
		list.clear();
		list.setFiles(files);
		assertEquals(files, list.getFiles());
	}
}
