package velsato.tools.FontEdit;

/**
 * Creates 'Handler' classes which act as unmarshaller for typed values of a
 * certain type.
 */
public final class HandlerFactory {
    /**
     * Returns a Handler for the specified type, or <code>null</code>.
     */
    public static ObjectUnmarshaller createHandler(Node baseType) {
        // Types are tested in this order; a Node matching none of them gets null.
        ObjectUnmarshaller handler = null;
        if (baseType instanceof BooleanType) {
            handler = new BooleanValueReader();
        } else if (baseType instanceof DoubleType) {
            handler = new RangeRestrictionReader();
        } else if (baseType instanceof LongValueType) {
            handler = new LongRangeReader();
        } else if (baseType instanceof StringType) {
            handler = new RestrictionUnmarshaller();
        }
        return handler;
    }
}
