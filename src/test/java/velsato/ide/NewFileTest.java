package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.framework.frame.INavigatorManager;
import velsato.util.project.FileContent;
import velsato.util.project.Project;

/**
 * A navigator's new-file dialog on the example project: the new file is opened in an editor.
 */
public class NewFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theNewFileIsOpened() throws Exception {
		File folder = tmp.newFolder("hello");
		Files.copy(new File("examples/hello/hello.jcp").toPath(), new File(folder, "hello.jcp").toPath());
		Files.copy(new File("examples/hello/hello.jcw").toPath(), new File(folder, "hello.jcw").toPath());
		new File(folder, "src").mkdir();
		Files.copy(new File("examples/hello/src/Hello.java").toPath(), new File(folder, "src/Hello.java").toPath());
		Project project = new Project();
		project.loadFromXmlFile(new File(folder, "hello.jcp").getPath());
		final List opened = new ArrayList();
		INavigatorManager manager = (INavigatorManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {INavigatorManager.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("openEditor")) {
							opened.add(args[0]);
						}
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		JavaNavigator navigator = new JavaNavigator(shell, manager);
		navigator.setProject(project);
		// the user types a name into the dialog and presses OK
		display.timerExec(500, new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				Shell dialog = shells[shells.length - 1];
				List widgets = new ArrayList();
				collect(dialog, widgets);
				((Text) widgets.get(0)).setText("Extra");
				((Button) widgets.get(3)).notifyListeners(SWT.Selection, null);
			}
		});
		navigator.createFile(navigator.getFileFormats());

		assertEquals(1, opened.size());
		assertEquals(new File(folder, "rsc/Extra.java").getCanonicalFile(),
				((FileContent) opened.get(0)).getFile().getCanonicalFile());
		shell.dispose();
	}

	/** the dialog's texts and buttons in their order */
	private static void collect(Composite parent, List widgets) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Text || children[i] instanceof Button) {
				widgets.add(children[i]);
			} else if (children[i] instanceof Composite) {
				collect((Composite) children[i], widgets);
			}
		}
	}
}
