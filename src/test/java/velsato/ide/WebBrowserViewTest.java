package velsato.ide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import velsato.util.plugin.view.BrowserFactory;
import velsato.util.plugin.view.IBrowser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web browser view that the IDE registers for plug-ins (SWT's Browser on WebKitGTK) opens
 * and shows a local page.
 */
public class WebBrowserViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Display display = Display.getDefault();
	private final Shell ide = new Shell(display);

	@After
	public void close() {
		for (Shell shell : display.getShells())
			shell.dispose();
	}

	private static Browser find(Control control) {
		if (control instanceof Browser)
			return (Browser) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Browser browser = find(child);
				if (browser != null)
					return browser;
			}
		return null;
	}

	@Test
	public void theBrowserViewShowsALocalPage() throws Exception {
		File page = folder.newFile("page.html");
		Files.write(page.toPath(), "<html><body><h1>local page</h1></body></html>".getBytes());
		new IdeManager();
		IBrowser view = BrowserFactory.openBrowser();
		assertNotNull("browser view opened", view);
		view.openURL(page.toURI().toURL());

		Browser browser = null;
		for (Shell shell : display.getShells())
			if (shell != ide && browser == null)
				browser = find(shell);
		assertNotNull(browser);
		long end = System.currentTimeMillis() + 30000;
		while (!browser.getText().contains("local page") && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.sleep(10);
		assertTrue(browser.getUrl(), browser.getText().contains("local page"));
	}
}
