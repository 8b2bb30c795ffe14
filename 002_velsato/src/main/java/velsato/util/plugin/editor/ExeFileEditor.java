package velsato.util.plugin.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

/**
 * This class adds an external executable as an IEditor implementation. The
 * executable is started with the file of the content as its argument.
 */

public class ExeFileEditor extends AbstractFileEditor {

    /**
     * List of suffixes which are allowed in Windows systems.
     */
    private static List allowedSuffixes = null;
    static {
        // The suffix list exists only on Windows. Elsewhere it stays null, and the constructor
        // instead tries to start the program.
        String os = System.getProperty("os.name");
        if (os.startsWith("Windows")) {
            allowedSuffixes = new ArrayList();
            allowedSuffixes.add("exe");
            allowedSuffixes.add("bat");
            allowedSuffixes.add("com");
        }
    }

    /**
     * 
     * @param editorPath
     *            a String containing the path to the executable
     */
    public ExeFileEditor(String editorPath) throws ViewException {
        super(editorPath);
        // check if format is available for OS
        if (allowedSuffixes != null) {
            // The suffix is compared in lower case, for example "TOOL.EXE" gives "exe".
            final String suffix = editorPath.substring(editorPath.lastIndexOf(".") + 1).toLowerCase();
            if (!allowedSuffixes.contains(suffix)) {
                throw new ViewException();
            }
        } else {
            Runtime runtime = Runtime.getRuntime();
            try {
                // On non-Windows systems the program is started once without arguments and
                // destroyed immediately. If it cannot be executed, the editor is rejected.
                runtime.exec(new String[] { new File(m_editorPath).getAbsolutePath() }).destroy();
            } catch (Exception e) {
                throw new ViewException();
            }
        }
        try {
            // The icon is taken from the executable, with "windows.gif" as fallback. If both fail,
            // m_icon keeps its previous value.
            m_icon = new ImageStream(editorPath, 0, null);
        } catch (ImageNotFoundException e) {
            try {
                m_icon = new ImageStream("windows.gif", 0, null);
            } catch (ImageNotFoundException e1) {
            }
        }
    }

    public void setProperties(IProperties properties) {
    }

    public Object open(Object parent) throws ViewException {
        return null;
    }

    public void setContent(IEditableContent editable) throws UnsupportedContentException {
        // Content that is not a FileContent is ignored without an exception.
        if (editable instanceof FileContent) {
            this.m_stream = editable;
            // The process runs on its own thread so waitFor does not block the caller. If an
            // exception occurs, processFinished is still called.
            Thread t = new Thread() {
                /**
                 * Runs the embedded application.
                 */
                public final void run() {
                    try {
                        m_process = new ProcessBuilder(new File(m_editorPath).getAbsolutePath(),
                                ((FileContent) m_stream).getFile().getAbsolutePath())
                                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
                        m_process.waitFor();
                    } catch (Exception e) {
                    }
                    processFinished();
                }
            };
            t.start();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ExeFileEditor) {
            // Two editors are equal when their absolute executable paths are equal.
            return new File(this.m_editorPath).getAbsolutePath().equals(
                    new File(((ExeFileEditor) obj).m_editorPath).getAbsolutePath());
        } else {
            return false;
        }
    }

    public void setMenu(Object menu) {
    }
}
