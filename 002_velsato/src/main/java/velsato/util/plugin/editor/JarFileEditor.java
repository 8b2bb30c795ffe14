package velsato.util.plugin.editor;

import java.io.File;
import java.io.IOException;

import velsato.util.plugin.view.ViewException;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;

/**
 * This class adds an executable jar file as an IEditor implementation. The jar
 * file is started in a separate Java process with the file of the content as
 * its argument.
 */

public class JarFileEditor extends AbstractFileEditor {

    /**
     * The java launcher of the running runtime, so the jar runs on the same Java installation.
     */
    public final String APPLICATION = System.getProperty("java.home") + File.separator + "bin" + File.separator
            + "java";

    public JarFileEditor(String editorPath) {
        super(editorPath);
    }

    public void setProperties(IProperties properties) {
    }

    public Object open(Object parent) throws ViewException {
        return null;
    }

    public void setContent(IEditableContent editable) throws UnsupportedContentException {
        if (editable instanceof FileContent) {
            this.m_stream = editable;
            // The command is "java -jar <editor jar> <content file>", run on its own thread so
            // waitFor does not block the caller.
            Thread t = new Thread() {
                /**
                 * Runs the embedded application.
                 */
                public final void run() {
                    try {
                        m_process = new ProcessBuilder(APPLICATION, "-jar",
                                new File(m_editorPath).getAbsolutePath(), ((FileContent) m_stream).getFile().getAbsolutePath()).redirectErrorStream(true)
                                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
                        m_process.waitFor();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (InterruptedException ex) {
                        // the editor was ended
                    }
                    // Called on exit, on interrupt and when the process could not be started.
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
        } else if (obj instanceof JarFileEditor) {
            // Two editors are equal when their absolute jar paths are equal.
            return new File(this.m_editorPath).getAbsolutePath().equals(
                    new File(((JarFileEditor) obj).m_editorPath).getAbsolutePath());
        } else {
            return false;
        }
    }

    public void setMenu(Object menu) {
    }
}
