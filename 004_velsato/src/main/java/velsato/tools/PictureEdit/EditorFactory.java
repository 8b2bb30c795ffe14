package velsato.tools.PictureEdit;

/**
 * Editor factory using runtime class comparison in order to determine classes of incoming
 * objects.
 */
public final class EditorFactory
{
    /**
     * Create an editor fitting to a given setting.
     *
     * @param dType the setting being checked
     * @return the editor for the setting, null if no editor exists for it
     */
    public static ObjectMarshaller createEditor(Setting dType) {
        ObjectMarshaller editor = null;
        
        // Checks run in this order, so a setting matching more than one type gets the editor of
        // the first check that matches.
        if (dType instanceof BooleanDataType)
            editor = new ObjectTypeValidator();
        else if (dType instanceof DoubleDataType)
            editor = new DoubleValueMarshaller();
        else if (dType instanceof LongDataType)
            editor = new RestrictionUnmarshaller();
        else if (dType instanceof StringType)
            editor = new StringValueMarshaller();
        
        return editor;
    }
    
}
