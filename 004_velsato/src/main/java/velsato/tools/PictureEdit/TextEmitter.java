package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes file content as text in three parts.
 */
public interface TextEmitter {

    /**
     * Writes header of the constructed file content.
     * @throws IOException 
     */
    public abstract void writeHeader(String filepath, Writer out) throws IOException;

    /**
     * Writes the body of the constructed file content.
     * @throws IOException 
     */
    public abstract void writeBody(String filepath, Writer out) throws IOException;

    /**
     * Writes footer of the constructed file content.
     * @throws IOException 
     */
    public abstract void writeFooter(String filepath, Writer out) throws IOException;
}
