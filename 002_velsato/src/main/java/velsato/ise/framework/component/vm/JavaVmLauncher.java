package velsato.ise.framework.component.vm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import velsato.ise.framework.component.remote.RemoteComponent;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.logger.RemoteAppender;
import velsato.ise.framework.session.Session;

import org.eclipse.swt.widgets.Display;

/**
 * Runs a component in a child Java VM. The parent side builds the child's command line (see
 * AbstractVmLauncher.start); the child runs this class's main, which builds the component's
 * RemoteComponent from that command line.
 */
public class JavaVmLauncher extends AbstractVmLauncher {

	public JavaVmLauncher(String name, Session session) {
		super(name, session);
	}

	/**
	 * The child's main class is this class. After the component's own arguments come the
	 * component ("library/component") and the ";"-separated paths of the session's libraries it
	 * is loaded from.
	 */
	public void init() {
		m_mainclass = JavaVmLauncher.class.getName();

		List args = new ArrayList();
		if (m_args != null) {
			args.addAll(Arrays.asList(m_args));
		}
		args.add("-component");
		args.add(componentSourceLibraryName);
		args.add("-libraries");
		args.add(createLibraryPath());
		m_args = (String[])args.toArray(new String[args.size()]);
	}

	/**
	 * Main of the child VM. Its log goes to the parent through stdout. The component's views
	 * create the SWT display on this thread while the RemoteComponent is built, so this thread
	 * then runs the display's event loop (the device API waits on it) until the display is
	 * disposed or the parent's disconnection ends the VM.
	 *
	 * @param args	-option value pairs and the flag -debug
	 */
	public static void main(String[] args) {
		LoggerFactory.addLogListener(new RemoteAppender());

		Hashtable options = new Hashtable();
		boolean debug = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-debug")) {
				debug = true;
			} else if (args[i].startsWith("-") && i + 1 < args.length) {
				options.put(args[i], args[++i]);
			}
		}

		new RemoteComponent((String)options.get("-id"), (String)options.get("-component"),
				(String)options.get("-project"), (String)options.get("-storage"),
				(String)options.get("-class"), (String)options.get("-appclasspath"),
				(String)options.get("-libraries"), Integer.parseInt((String)options.get("-port")), debug);

		Display display = Display.getCurrent();
		if (display != null) {
			while (!display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}
	}
}
