package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.framework.view.editors.dialogs.ComponentSelector;
import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.component.Component;
import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.domain.netlist.Netlist;
import velsato.util.library.Library;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;

/**
 * Transfer > Export library of a netlist project into a library JAR that exists and into a new one,
 * from the wizard's finish on, the new one read back as TestNewLibrary and the component
 * selection's library tree read libraries.
 */
public class ExportLibraryWizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theComponentAndItsNetlistGoIntoTheLibrary() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		File folder = tmp.newFolder("relay");
		File net = new File(folder, "relay.net");
		Files.write(net.toPath(), ("<velsato><chart domain='netlist' name='relay'><instancelist>"
				+ "<input id='IN1' name='in'/><output id='OUT1' name='out'/>"
				+ "</instancelist><netlist><net id='N1'>"
				+ "<segment><node idref='IN1' connector='connector_0'/><node idref='OUT1' connector='connector_0'/></segment>"
				+ "</net></netlist></chart></velsato>").getBytes("UTF-8"));
		Project project = new Project();
		project.setFile(new File(folder, "relay.jcp"));
		project.setName("relay");
		AbstractProjectLayer layer = project.createProjectLayer("netlist", true);
		layer.setFiles(Arrays.asList(new velsato.util.file.File(net)));
		File existing = new File(tmp.getRoot(), "mylib.jar");
		new ZipOutputStream(new FileOutputStream(existing)).close();

		// an error the export shows is closed, so the finish reports it instead of waiting
		final Display display = shell.getDisplay();
		Runnable closeErrors = new Runnable() {
			public void run() {
				for (Shell open : display.getShells()) {
					if (open.getData() instanceof MessageDialog) {
						((MessageDialog) open.getData()).close();
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeErrors);
		ExportLibraryWizard wizard = new ExportLibraryWizard(project);
		wizard.addPages();
		wizard.setLibraryFile(existing);
		assertEquals(true, wizard.performFinish());
		assertEquals(3, new ZipFile(existing).size());
		// and into a new file in a folder that exists, which is read back below
		File jar = new File(tmp.getRoot(), "newlib.jar");
		wizard.setLibraryFile(jar);
		assertEquals(true, wizard.performFinish());
		display.timerExec(-1, closeErrors);

		// read back from a copy, which no library has open yet
		File copy = new File(tmp.getRoot(), "copy.jar");
		Files.copy(jar.toPath(), copy.toPath());
		Library library = new Library();
		library.load(copy.getPath());
		Component component = (Component) library.getEntityByNamePattern(".*relay", false);
		assertEquals(2, component.getInterface().getConnectorList().size());
		Netlist netlist = Netlist.load("", null, library.getEntryByPathPattern("relay[.]net").getInputStream());
		assertEquals(2, netlist.getItemList().size());

		ComponentSelector browser = new ComponentSelector(shell, SWT.BORDER);
		Hashtable libraries = new Hashtable();
		libraries.put(library.getName(), library);
		browser.setLibraries(libraries, new IEntityFilter() {
			public boolean accept(IEntity entity) {
				return true;
			}
		});
		// the library's row holds its group of components, the group the exported component
		TreeItem libraryRow = ((Tree) browser.getChildren()[0]).getItem(0);
		assertSame(library, libraryRow.getData());
		assertSame(component, libraryRow.getItem(0).getItem(0).getData());
		shell.dispose();
	}
}
