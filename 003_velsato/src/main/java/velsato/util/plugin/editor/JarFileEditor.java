/*
 * Opens file content by launching the editor jar in a separate Java process, passing the content
 * file's absolute path as its argument. setContent keeps the FileContent and starts a background
 * thread that runs the process with inherited output and error, waits for it, then calls
 * processFinished. Editors are equal when their jar paths resolve to the same absolute path.
 */
package velsato.util.plugin.editor;

import java.io.File;
import java.io.IOException;

import velsato.tools.FontEdit.FileContent;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

/**
 * Jar独自のViewアクセス
 * 外部プロセス呼び出しの場合、見本とする
 */
public class JarFileEditor extends AbstractFileEditor {
	/**
	 * Launcher of the running JVM, built as java.home/bin/java.
	 */
	public final String APPLICATION = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

	public JarFileEditor(String path) {
		super(path);
	}
	@Override
	public void setContent(IEditableContent input)
			throws UnsupportedContentException {
		// Other content types are ignored without an exception.
		if (input instanceof FileContent) {
			m_stream = input;
			(new Thread() {
				@Override
				public final void run() {
					try {
						final FileContent content = (FileContent) m_stream;
						String[] array = {APPLICATION, "-jar", (new File(m_editorPath)).getAbsolutePath(), content.getFile().getAbsolutePath()};
						m_process = new ProcessBuilder(array).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
						// Closing stdin tells the child no input will arrive.
						m_process.getOutputStream().close();
						m_process.waitFor(); 
						processFinished();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						// Interruption still reports the process as finished.
						processFinished();
					}
				}
			}).start();
		}
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof JarFileEditor) {
			File file1 = new File(m_editorPath);
			File file2 = new File(((JarFileEditor) obj).m_editorPath);
			// Relative and absolute forms of one jar path compare equal.
			return file1.getAbsolutePath().equals(file2.getAbsolutePath());
		}
		return false;
	}
	@Override
	public Object open(Object parent) throws ViewException {
		// No view object is created; the editor runs outside this JVM.
		return null;
	}

	@Override
	public void setMenu(Object frame) {
	}

	@Override
	public void setProperties(IProperties properties) {
	}

}
