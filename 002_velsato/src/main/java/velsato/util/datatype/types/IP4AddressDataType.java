/*
 * Describes a primitive data type for IPv4 addresses held as IPAddressType values, with
 * IPAddressType doing the parsing and byte checks. fromString and convertValue turn its
 * InvalidAddressException into DataTypeException, while getInitObject and getCloneOf return null
 * instead of throwing. convertValue accepts text, a byte array or an existing IPAddressType.
 * checkType and toString accept only IPAddressType, so the other forms must be converted first.
 * Only choice restrictions are supported.
 */
package velsato.util.datatype.types;

import velsato.editor.InvalidAddressException;
import velsato.editor.IPAddressType;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

public class IP4AddressDataType extends AbstractPrimitiveDataType {
    /**
     * Create a new IP4 data type, no id and no typename set
     */
    public IP4AddressDataType() {
        super();
    }

    /**
     * Create a new IP4 data type, the id is also used as typename
     */
    public IP4AddressDataType(String id, int layout) {
        init(id, id, layout);
    }

    /**
     * Create a new IP4 data type
     */
    public IP4AddressDataType(String id, String typeName, int layout) {
        init(id, typeName, layout);
    }

    @Override
    public AbstractAliasTable createAliasTableNoAttach() {
        // checkAliasTableType requires this same IPAddressAliasTable class.
        return new IPAddressAliasTable();
    }

    @Override
    public void initAliasTable() {
    }

    @Override
    public Object getInitObject() {
        try {
            return new IPAddressType(new byte[] { 0, 0, 0, 0 });
        } catch (InvalidAddressException e) {
            return null;
        }
    }

    @Override
    public Object fromString(String text) throws DataTypeException {
        try {
            // IPAddressType does the parsing; its InvalidAddressException is wrapped in
            // DataTypeException.
            return new IPAddressType(text);
        } catch (InvalidAddressException e) {
            throw new DataTypeException(e);
        }
    }

    @Override
    public String toString(Object data) throws DataTypeException {
        // Unlike the file type, a null value is rejected here rather than mapped to null, and the
        // text comes from the IPAddressType's own toString.
        checkType(data);
        return data.toString();
    }

    @Override
    public Object convertValue(Object val) throws DataTypeException {
        if (val instanceof String) {
            // Text goes through fromString, so a parse failure surfaces as DataTypeException.
            return fromString((String) val);
        } else if (val instanceof byte[]) {
            try {
                return new IPAddressType((byte[]) val);
            } catch (InvalidAddressException e) {
                throw new DataTypeException(e);
            }
        } else if (val instanceof IPAddressType) {
            // An existing address is returned as it is, not rebuilt.
            return val;
        }
        // A null val also reaches this line and is reported with a null class.
        throw new DataTypeException("Not an IPAddress: " + m_id + " = "
                + val + " " + (val == null ? null : val.getClass()));
    }

    @Override
    public void checkType(Object val) throws DataTypeException {
        // Strings and byte arrays fail here even though convertValue accepts them.
        if (val == null || !(val instanceof IPAddressType)) {
            throw new DataTypeException("Not an IPAddress: " + m_id + " = "
                    + val);
        }
    }

    @Override
    public void checkAliasTableType(AbstractAliasTable aliasTable)
            throws DataTypeException {
        if (aliasTable == null || !(aliasTable instanceof IPAddressAliasTable)) {
            throw new DataTypeException("Not an IPAddress alias table!");
        }
    }

    @Override
    public void setRestriction(IRestriction restriction)
            throws UnsupportedRestrictionException {
        // A null restriction is not an instance of ChoiceRestriction and is rejected.
        if (restriction instanceof ChoiceRestriction) {
            m_restriction = restriction;
        } else {
            throw new UnsupportedRestrictionException(
                    "Unsupported restriction: " + restriction + ", for: "
                            + m_id);
        }
    }

    public ChoiceRestriction createChoiceRestriction() {
        // Any restriction set earlier is replaced by a new ChoiceRestriction, which is returned so
        // the caller can configure it.
        m_restriction = new ChoiceRestriction();
        return (ChoiceRestriction) m_restriction;
    }

    public void accept(IDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    public Object getCloneOf(Object value) {
        try {
            // The new address is built from the value's data field. Any exception, including one
            // from a null value or a value of another type, gives null rather than an error.
            return new IPAddressType(((IPAddressType)value).data);
        } catch (Exception e) {
            return null;
        }
    }
}
