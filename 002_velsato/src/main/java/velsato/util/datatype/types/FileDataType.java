/*
 * Describes a primitive data type whose values are java.io.File objects, and it accepts plain path
 * strings wherever a value is checked or converted. fromString turns text into a File, and
 * toString turns a File back into text through its canonical path. Null and empty text both stand
 * for no file. Only file choice and file format restrictions can be attached.
 */
package velsato.util.datatype.types;

import java.io.File;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.FileChoiceRestriction;
import velsato.util.datatype.restrictions.FileFormatRestriction;
import velsato.util.file.FileUtils;

public class FileDataType extends AbstractPrimitiveDataType {
    /**
     * Create a new file data type, no id and no typename set
     */
    public FileDataType() {
        super();
    }

    /**
     * Create a new file data type, the id is also used as typename
     */
    public FileDataType(String id, int layout) {
        init(id, id, layout);
    }

    /**
     * Create a new file data type
     */
    public FileDataType(String id, String typeName, int layout) {
        init(id, typeName, layout);
    }

    @Override
    public FileAliasTable createAliasTableNoAttach() {
        // The return type is narrowed to FileAliasTable, the only class checkAliasTableType
        // accepts.
        return new FileAliasTable();
    }

    @Override
    public void initAliasTable() {
    }

    @Override
    public Object getInitObject() {
        // There is no default file, so a new value starts as null, the same result fromString
        // gives for empty text.
        return null;
    }

    @Override
    public Object fromString(String text) throws DataTypeException {
        // Null and empty text both mean no file. Any other text, even whitespace, becomes a File
        // without any check that it exists.
        if (text == null || text.length() == 0) {
            return null;
        } else {
            return new File(text);
        }
    }

    @Override
    public String toString(Object data) throws DataTypeException {
        if (data == null)
            return null;
        // checkType lets a String through as well, so convertValue must run before the cast to
        // File.
        checkType(data);
        File f = (File) convertValue(data);
        if (f == null)
            return null;
        // Backslashes become forward slashes, so a canonical path such as C:\dir\a.txt is written
        // as C:/dir/a.txt.
        return FileUtils.getCanonicalPath(f).replace('\\', '/');
    }

    @Override
    public Object convertValue(Object val) throws DataTypeException {
        if (val instanceof String)
            return new File((String) val);
        return (File) val;
    }

    @Override
    public void checkType(Object val) throws DataTypeException {
        // Null passes here. A String is accepted alongside File because convertValue turns it into
        // a File.
        if (val != null
                && !(val instanceof File || val instanceof String)) {
            throw new DataTypeException("Not a file value: " + m_id + " = "
                    + val);
        }
    }

    @Override
    public void checkAliasTableType(AbstractAliasTable aliasTable)
            throws DataTypeException {
        if (aliasTable == null || !(aliasTable instanceof FileAliasTable)) {
            throw new DataTypeException("Not a file alias table!");
        }
    }

    @Override
    public void setRestriction(IRestriction restriction)
            throws UnsupportedRestrictionException {
        // A null restriction fails both instanceof tests and is rejected.
        if (restriction instanceof FileChoiceRestriction
                || restriction instanceof FileFormatRestriction) {
            m_restriction = restriction;
        } else {
            throw new UnsupportedRestrictionException(
                    "Unsupported restriction: " + restriction + ", for: "
                            + m_id);
        }
    }

    public void accept(IDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    public Object getCloneOf(Object value) {
       if (value == null) return null;
       // The clone is a new File built from the absolute path, so a relative value comes back
       // resolved against the working directory.
       return new File(((File) value).getAbsolutePath());
    }
}
