/*
 * Handles values that are Files: it parses a string into a File, accepts either a File or a String
 * as input, and formats a value back as its canonical path with forward slashes. Null and empty
 * strings map to null in both directions.
 */
package velsato.tools.FontEdit;

import java.io.File;

import velsato.util.file.FileUtils;

public class FileValueType extends BaseType {
    public static FileNameRegistry createFactory() {
        return new FileNameRegistry();
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final Object getDefaultValue() {
        return null;
    }

    @Override
    public final Object parse(String str) throws TypeException {
        // An empty string counts as no value, so it never becomes new File("").
        if (str == null || str.length() == 0) {
            return null;
        }
        return new File(str);
    }

    @Override
    public final String format(Object obj) throws TypeException {
        if (obj == null) {
            return null;
        }
        validateValue(obj);
        // Because validateValue lets a String through, convert turns it into a File before the
        // path is formatted.
        File file = (File) convert(obj);
        if (file == null) {
            return null;
        }
        // Backslashes are turned into '/', so a canonical path of C:\fonts\a.ttf is written as
        // C:/fonts/a.ttf.
        return FileUtils.getCanonicalPath(file).replace('\\', '/');
    }

    @Override
    public final Object convert(Object value) throws TypeException {
        if (value instanceof String) {
            return new File((String) value);
        }
        // Every other value is cast, so a non-File, non-String value raises ClassCastException
        // here.
        return (File) value;
    }

    /**
     * checks if value is valid
     */
    @Override
    public final void validateValue(Object value) throws TypeException {
        if (value == null) {
            return;
        }
        if (value instanceof File || value instanceof String) {
            return;
        }
        throw new TypeException("Not a file value: " + name + " = " + value);
    }

    /**
     * return a copy of the given object
     */
    public final Object copyOf(Object obj) {
        if (obj == null) {
            return obj;
        }
        // The copy is built from the absolute path, so a relative file is fixed against the
        // current working directory when it is copied.
        return new File(((File) obj).getAbsolutePath());
    }

    @Override
    public final NameRegistry getNameRegistry() {
        // Builds a new registry on every call; none is cached.
        return createFactory();
    }
}
