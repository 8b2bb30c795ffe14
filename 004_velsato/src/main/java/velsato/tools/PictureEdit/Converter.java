package velsato.tools.PictureEdit;

/**
 * A converter converts the file content of the file under edit
 * into a more abstract or descriptive form (object).
 */
public abstract class Converter {

    /**
     * Converts a FileContent object into a more abstract or descriptive form.
     */
    public abstract ValueHolder convert(FileContent content);
}
