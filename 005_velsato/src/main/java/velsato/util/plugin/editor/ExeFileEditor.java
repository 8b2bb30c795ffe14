package velsato.util.plugin.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.tools.MelodyEdit.DomainItem;
import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

public class ExeFileEditor extends AbstractFileEditor {
	
	/**
	 * Only Windows sets this list; elsewhere it stays null and the constructor tests the file by
	 * starting it.
	 */
	private static List allowedSuffixes;
	static {
		String osname = System.getProperty("os.name");
		boolean isWindows = osname.startsWith("Windows");
		
		if (isWindows) {
			allowedSuffixes = new ArrayList();
			allowedSuffixes.add("exe");
			allowedSuffixes.add("bat");
			allowedSuffixes.add("com");
		}
	}
	
	/**
	 * Creates a new editor for the executable file.
	 * @param path the path of the executable.
	 * @throws ViewException if the file can not be executed.
	 */	
	public ExeFileEditor(String path) throws ViewException {
		super(path);
		
		if (allowedSuffixes != null) {
			// The suffix is the text after the last dot, lowercased; "Tool.EXE" gives "exe".
			String suffix = path.substring(path.lastIndexOf(".")+1).toLowerCase();
			if (!allowedSuffixes.contains(suffix)) 
				throw new ViewException();
		} else {
			Runtime runtime = Runtime.getRuntime();
			
			try {
				// Off Windows, a path is accepted only if it can be started. The trial process is
				// destroyed at once.
				Process process = runtime.exec(new String[] {new File(m_editorPath).getAbsolutePath()});
				process.destroy();
			}catch (Exception e) {
				throw new ViewException();
			}
		}
		
		try {
			// The icon comes from the executable, then from a generic image. If both fail, m_icon
			// stays null.
			m_icon = new ImageStream(path,0,null);
		} catch (ImageNotFoundException e) {
			try {
				m_icon = new ImageStream("windows.gif",0,null);
			} catch (ImageNotFoundException e2) {
			}
		}
	}
		
	/**
	 * Set the Editor's configuration properties.
	 * @param props the properties containing editor's specific configuration values.
	 */	
	public void setProperties(IProperties props) {
	}
	
	/**
	 * Open the view and set its contents from the given input.
	 * @param object the input of the view.
	 * @return always <b>null</b>.
	 * @throws ViewException when the Input can not be used for
	 * the view.
	 */	
	public Object open(Object object) throws ViewException {
		return null;
	}
	
	/**
	 * Starts the executable with the file of the content as argument,
	 * if the content refers to a file. The listeners are notified when the
	 * process finished.
	 * @param content the content to edit.
	 */	
	public void setContent(IEditableContent content) throws UnsupportedContentException {
		// Only DomainItem content starts a process; other content is ignored without an exception.
		if (content instanceof DomainItem) {
			m_stream = content;
			// waitFor runs on its own thread so the caller is not blocked. getContent returns null
			// until exec has set m_process.
			new Thread() {
				public final void run() {
					Runtime runtime = Runtime.getRuntime();
					
					try {
						// The array form passes the file path as a single argument, so spaces in
						// it are not split.
						m_process = runtime.exec(
							new String[] {
								(new File(m_editorPath)).getAbsolutePath(),
								((DomainItem)m_stream).getFile().getAbsolutePath()
							}
						);
						
						m_process.waitFor();
						
						// Listeners are notified only when waitFor returns normally; an exception
						// ends the thread without notice.
						processFinished();
						
					}catch (Exception e) {
						
					}	
				}
			}.start();
		}
	}
	
	/**
	 * Sets the menu of the editor; not used by this editor.
	 */	
	public void setMenu(Object menu) {
	}
	
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        
        // Only another ExeFileEditor with the same absolute path is equal.
        if (obj instanceof ExeFileEditor) {
        	File file1 = new File(m_editorPath);
        	File file2 = new File(((ExeFileEditor)obj).m_editorPath);
        	return file1.getAbsolutePath().equals(file2.getAbsolutePath());
        } else {
            return false;
        }
    }
	
}
