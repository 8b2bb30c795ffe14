/*
 * Keeps editable content in a string in memory: each reader gets a snapshot of the current bytes,
 * and a writer's output replaces the string only when its stream is closed. It reports a fixed
 * name and path, layer index 0, and accepts no children.
 */
package velsato.util.project;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.editor.FormatInfo;
import velsato.util.exception.AbstractDetailedException;

public class RamContent extends AbstractEditableContent {

    private String m_content = "";

    @Override
    public InputStream getInputStream() {
        // Each call returns a new stream over the string's bytes in the platform default charset;
        // before anything is written the stream is empty.
        return new ByteArrayInputStream(m_content.getBytes());
    }

    @Override
    public OutputStream getOutputStream() {
        return new ByteArrayOutputStream() {
            @Override
            public final void close() {
                // Here this is the ByteArrayOutputStream, so everything written replaces
                // m_content; nothing is stored before close, and a second close stores the same
                // text again.
                m_content = this.toString();
            }
        };
    }

    public void update() throws AbstractDetailedException {
    }

    @Override
    public OutputStream getOutputStream(IEditableContent source) {
        return getOutputStream();
    }

    @Override
    public String getName() {
        return "RAM-FILE";
    }

    public String getAbsolutePath() {
        return "RAM-PATH";
    }

    public int getLayerIndex() {
        return 0;
    }

    public String getDisplayText() {
        return this.getName();
    }

    public IEditableContent createChild(FormatInfo childFormat) {
        return null;
    }

    public boolean removeChild(IEditableContent child) {
        return false;
    }
}
