package velsato.ide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.editor.PropertyTree;
import velsato.framework.widgets.dialogs.ProgressWindow;
import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileIdentifier;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;

/**
 * Transfer > Download from a device standing in as a folder (the file port), from the name
 * dialog on, as the navigator's download thread runs it once the licence check has passed.
 */
public class ProjectDownloaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theDownloadedImageIsTheArchiveOfTheNewProject() throws Exception {
		Profile profile = new Profile() {
			@Override
			public String getBinarySuffix() {
				return "bin";
			}

			@Override
			public List getLibraryNames() {
				return Collections.emptyList();
			}
		};
		profile.identifier = new ProfileIdentifier("VelsaTo-BFT3|20070312|1.2");
		FilePort port = new FilePort(tmp.newFolder("device"), null, profile, new PropertyTree());
		Jcvm8Device device = new Jcvm8Device();
		device.setProfile(profile);
		device.setRequest(new DeviceRequest(profile.getProfileIdentifier(), null, port));
		ProjectSession partition = (ProjectSession) device.getService(FileSystem.class)
				.getPartitions(ProjectSession.supportedTypes).get(0);
		// one archive of a block behind the header: "JCSL", format 1, entry at 256 of 128 bytes
		ByteBuffer flash = ByteBuffer.allocate(384);
		flash.putShort((short) 19011).putShort((short) 21324).putShort((short) 1);
		flash.position(14);
		flash.putShort((short) 256).putShort((short) 128).putShort((short) 0).putShort((short) 0);
		while (flash.position() < 256) {
			flash.putShort((short) 0xFFFF);
		}
		while (flash.hasRemaining()) {
			flash.put((byte) flash.position());
		}
		partition.load(flash.array());
		byte[] image = partition.readData(false);
		// as the IDE's start sets it up
		ProjectBuilder.setDefaultProjectBuilder(new BackgroundProjectBuilder());
		Directories.putPath("velsato/workspace", tmp.newFolder("workspace").getPath(), false);

		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// as the navigator starts a download: a progress window is the current bar
		ProgressBarManager.setCurrentProgressBar(new ProgressWindow(shell));
		// the user confirms the name dialog as it is offered
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell open : display.getShells()) {
					if (open.getData() instanceof ProjectWizardDialog) {
						((ProjectWizardDialog) open.getData()).okButton.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		Project project = new ProjectDownloader().downloadProject(shell, partition);
		ProgressBarManager.setCurrentProgressBar(null);
		shell.dispose();

		assertNotNull(project);
		// saved under the suffix Project > Open lists
		assertTrue(project.getFile().getName().endsWith(".jcp"));
		List files = project.getProjectLayer("archive").getFiles();
		assertEquals(1, files.size());
		velsato.util.file.File archive = (velsato.util.file.File) files.get(0);
		assertEquals("archive", archive.getType());
		assertArrayEquals(image, Files.readAllBytes(archive.toPath()));
	}
}
