package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import velsato.framework.view.ViewFrameComposite;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.project.FileContent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The hex editor shows a file byte for byte and saves it the same way.
 */
public class HexFileEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void everyByteValueIsShownAndSavedUnchanged() throws Exception {
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++)
			all[i] = (byte) i;
		File file = folder.newFile("all.bin");
		Files.write(file.toPath(), all);
		shell = new Shell(Display.getDefault());
		ViewFrameComposite frame = new ViewFrameComposite(shell, SWT.NONE);
		HexFileEditor editor = new HexFileEditor((IViewFrame) frame.getEditorFrame(), new DefaultProperties());
		editor.openContent(new FileContent(new velsato.util.file.File(file), null), null);
		assertArrayEquals(all, editor.hexEditor.getBytes());

		Files.write(file.toPath(), new byte[0]);
		editor.save();
		assertArrayEquals(all, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aFileThatCannotBeReadDoesNotGetTheShownBytes() throws Exception {
		File file = folder.newFile("shown.bin");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		File missing = new File(folder.getRoot(), "missing.bin");
		shell = new Shell(Display.getDefault());
		ViewFrameComposite frame = new ViewFrameComposite(shell, SWT.NONE);
		HexFileEditor editor = new HexFileEditor((IViewFrame) frame.getEditorFrame(), new DefaultProperties());
		editor.openContent(new FileContent(new velsato.util.file.File(file), null), null);
		editor.openContent(new FileContent(new velsato.util.file.File(missing), null), null);
		editor.save();
		assertFalse(missing.exists());
	}
}
