package velsato.tools.PictureEdit;

/**
 * Creates a {@link JavaSourceContent} from a {@link FileContent}.
 * This class is a singleton. Access the instance via {@link #getInstance()}.
 */
public final class ComponentFactory extends Converter {

    /** The only instance of this class. */
    public static ComponentFactory instance;

    private ComponentFactory() {
    }

    /**
     * Get global instance of this class.
     * 
     * @return The singleton component factory instance.
     */
    public static synchronized Converter getInstance() {
        // Created lazily on first call. The synchronized method keeps concurrent first calls from
        // building two instances.
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Cloning is refused so the singleton cannot be copied.
        throw new CloneNotSupportedException();
    }

    /** {@inheritDoc} */
    @Override
    public final ValueHolder create(final FileContent c) {
        // Any exception from the constructor is dropped, so a failed conversion returns null and
        // callers must check for it.
        JavaSourceContent result = null;
        try {
            result = new JavaSourceContent(c);
        }
        catch (Exception x) {
        }
        return result;
    }

}
