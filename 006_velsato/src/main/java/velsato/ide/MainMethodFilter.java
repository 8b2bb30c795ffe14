package velsato.ide;

/**
 * Class file filter for main methods. This filter keeps the main class and its
 * main method.
 */
public final class MainMethodFilter extends AbstractFilter {

    /**
     * Flag to determine if the class is a library or not.
     */
    private boolean library = false;

    /**
     * The entry point attribute passed on for the main class.
     */
    private String entryPoint = null;

    /**
     * Creates a <code>MainMethodFilter</code>.
     * 
     * @param source The source of the class files.
     * @param library Flag to determine if the class is a library or not.
     */
    public MainMethodFilter(final ClassesPool source, final boolean library) {
        this(source, library, "");
    }

    /**
     * Creates a <code>MainMethodFilter</code>.
     * 
     * @param source The source of the class files.
     * @param library Flag to determine if the class is a library or not.
     * @param attr The Main class attribute name.
     */
    public MainMethodFilter(ClassesPool source, boolean library, String attr) {

        super(source);
        this.library = library;
        entryPoint = attr;
    }

    /**
     * Applies this filter.
     * 
     * @param cf The class file.
     * @throws LinkException if the method is not found.
     */
    @Override
    public final void process(final JavaClassFile cf) throws LinkException {

        // Keep the interface and the class itself.
        cf.compileState.keep = true;

        // Retain all the class names for reflection purposes.
        if (!library) {
            cf.compileState.keepNames = true;
        }

        // Seek for the main method... 
		// and mark it.
        final MethodInfo mi = cf.methods.find("main",
                "([Ljava/lang/String;)V");

        if (mi != null) {

            // Keep the main method and its name.
            mi.attributes.keep = true;
            mi.attributes.keepNames = true;
            classesPool.setError(cf, entryPoint);

            // Log the entry point.
            LOG.debug(" + Main: " + cf.getClassName());
            return;
        }

        // Raise an "Method not found error" for this class file.
        final String errString = BctResources
                .getMessage("linker.filter.main.method.not.found");
        final String msg = errString + " (class='" + cf.getClassName() + "')";
        throw new LinkException(msg);
    }

    /**
     * Returns flag to confirm if the filter accepts the given class file.
     * 
     * @param cf The class to look for.
     * @return <code>true</code> if a main method is found
     */
    @Override
    public final boolean accept(JavaClassFile cf) {

        // Seek for the main method.
        final MethodInfo mi = cf.methods.find("main",
                "([Ljava/lang/String;)V");

        if (mi != null) {
            return true;
        }

        return false;
    }
}
