package velsato.util.plugin.editor;

import java.io.File;
import java.io.IOException;

import velsato.tools.PictureEdit.FileContent2;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

/**
 * Editor, der die Datei mit einem externen Jar-Editor startet
 */
public class JarFileEditor extends AbstractFileEditor {

	/* Pfad zum Java-Programm */
	public final String APPLICATION;

	/**
	 * Konstruktor für lokale Editor-Datein
	 * 
	 * @param editorPath
	 *            Editor-Datei
	 */
	public JarFileEditor(String editorPath) {
		super(editorPath);
		// The launcher of the JVM running this program, so the editor jar uses the same Java
		// installation.
		APPLICATION = System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java";
	}

	public void setProperties(IProperties properties) {
	}

	public void setMenu(Object menu) {
	}

	public Object open(Object newObject) throws ViewException {
		return null;
	}

	public void setContent(IEditableContent stream)
			throws UnsupportedContentException {

		// Other content is ignored without an error, and nothing is started.
		if (!(stream instanceof FileContent2))
			return;

		/* Zu bearbeitenden Stream setzen */
		m_stream = stream;

		/* Den Editor starten */
		Thread t = new Thread() {
			public final void run() {
				Runtime r = Runtime.getRuntime();
				try {

					m_process = r.exec(new String[] { APPLICATION, "-jar",
							new File(m_editorPath).getAbsolutePath(),
							((FileContent2) m_stream).getFile()
									.getAbsolutePath() });

					// This blocks only this thread; processFinished follows on exit, interrupt
					// or a failed exec.
					m_process.waitFor();
					processFinished();
				} catch (IOException e) {
					e.printStackTrace();
					processFinished();
				} catch (InterruptedException e) {
					/* Editor wurde beendet */
					processFinished();
				}
			}
		};
		t.start();
	}

	@Override
    public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj instanceof JarFileEditor) {
			File f = new File(m_editorPath);
			File g = new File(((JarFileEditor) obj).m_editorPath);
			// Two editors are equal when both jar paths resolve to the same absolute path.
			return f.getAbsolutePath().equals(g.getAbsolutePath());
		} else
			return false;
	}
}
