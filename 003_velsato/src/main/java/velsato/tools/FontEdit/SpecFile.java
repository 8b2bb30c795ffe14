package velsato.tools.FontEdit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

public final class SpecFile {
    public File file;

    /**
     * A missing file throws FileNotFoundException. An existing file that does not pass the format
     * check throws KeyLoadException.
     */
    public SpecFile(String path) throws FileNotFoundException, KeyLoadException {
        this.file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        if (!isValidFormat()) {
            throw new KeyLoadException();
        }
    }

    // This method checks whether the file specified in the path
    // variable is in a valid format.
    private boolean isValidFormat() {
        // The file is valid only if its first three lines each parse as a base-36 integer. Fewer
        // than three lines gives a null line, so BigInteger throws. Any exception, including an IO
        // error, yields false.
        boolean result = false;

        BufferedReader reader = null;
        try {
            // try to read three lines from the file as base-36 numbers
            InputStream stream = openStream();
            reader = new BufferedReader(new InputStreamReader(stream));

            String line1 = reader.readLine();
            String line2 = reader.readLine();
            String line3 = reader.readLine();

            new BigInteger(line1, 36);
            new BigInteger(line2, 36);
            new BigInteger(line3, 36);

            reader.close();

            result = true;
        } catch (Exception exception) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception2) {
                }
            }
            result = false;
        }

        return result;
    }

    public final InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public final String getBaseName() {
        String result;

        // get name and cut off extension (if present)
        String name = file.getName();
        // Cuts at the first dot. For example, "font.v2.jspec" gives "font", and ".cfg" gives an
        // empty name.
        int pos = name.indexOf(".");
        if (pos >= 0) {
            result = name.substring(0, pos);
        } else {
            result = name;
        }
        return result;
    }

    /**
     * checks for equality
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result;
        if (obj == this) {
            result = true;
        } else if (obj instanceof SpecFile) {
            SpecFile specFile = (SpecFile) obj;
            // Compares absolute paths, not canonical ones. Two spellings of one file, such as
            // "a/../b" and "b", are not equal.
            result = file.getAbsolutePath().equals(specFile.file.getAbsolutePath());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * returns a hash code consistent with equals
     */
    @Override
    public final int hashCode() {
        return file.getAbsolutePath().hashCode();
    }

    /**
     * returns the canonical path of this SpecFile, or its absolute path if
     * the canonical path can't be determined
     */
    @Override
    public final String toString() {
        String result;
        try {
            result = file.getCanonicalPath();
        } catch (IOException ioex) {
            result = file.getAbsolutePath();
        }
        return result;
    }
}
