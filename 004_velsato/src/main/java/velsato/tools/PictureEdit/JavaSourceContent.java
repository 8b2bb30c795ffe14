package velsato.tools.PictureEdit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import velsato.util.project.IEditableContent;
import velsato.util.xml.XMLException;

/**
 * Editable "java" item whose name is read from the source text.
 */
public final class JavaSourceContent extends EditableItem implements
        ValueHolder {

    public JavaSourceContent() {
        super("java", null);
    }

    public JavaSourceContent(IEditableContent parent)
            throws XMLException, IOException {
        super("java", parent);
        readClassName();
    }

    /**
     * The name comes from the first line containing " class " with spaces on both sides; a blank is
     * prepended to each line, so "class" at column 0 counts too. It is the word after that, cut at
     * the first space or "{", whichever comes first. For example, "public class Foo{ int x;" gives
     * "Foo". If no line matches, name stays unchanged. Read errors are ignored, and the reader is
     * always closed.
     */
    private void readClassName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(content.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {

                line = " " + line;
                if (line.indexOf(" class ") > -1) {
                    // 7 is the length of " class ".
                    line = line.substring(line.indexOf(" class ") + 7);
                    String className = line.trim();
                    int idx = className.indexOf(" ");
                    int idx2 = className.indexOf("{");

                    if (idx > -1 && (idx2 == -1 || idx < idx2)) {
                        className = className.substring(0, idx);
                    } else if (idx2 > -1) {
                        className = className.substring(0, idx2);
                    }

                    className = className.trim();

                    name = className;
                    break;
                }
            }
        } catch (IOException e) {
            ;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }

}
