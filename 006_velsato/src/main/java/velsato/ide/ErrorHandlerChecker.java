package velsato.ide;

/**
 * A checker for class files to publish referenced ErrorHandler classes.
 */
public final class ErrorHandlerChecker
    extends AbstractFilter
{
    /**
     * Creates an new instance of the velsato.ide.ErrorHandlerChecker class.
     * @param classes The list of all classes affected
     */
    public ErrorHandlerChecker(ClassesPool classes)
    {
        // Only classes passing accept are processed.
        super(classes);
    }


    /**
     * Sets the public flags of the given error handler class and of its
     * method onError(II[ILjava/lang/String;)V in order to be referenced from
     * other class files. Otherwise IllegalAccessError will occur
     * at runtime.
     * @param file The classfile to be processed
     */
    @Override
    public final void process(JavaClassFile file)
    	throws LinkException 
    {
        /* This is a valid ErrorHandlerClass, so we need to set the
         * access flags to PUBLIC, otherwise there may appear a
         * IllegalAccessError at runtime.
         */
        file.compileState.publicFlag = true;
        // Setting modified marks the class so the new access flag is written out.
        file.compileState.modified = true;

        // search for the error method
        MethodInfo error = file.methods.find(
        	"onError",
            "(II[ILjava/lang/String;)V");

        // The class flag has already been changed when this throws. The descriptor means two ints,
        // an int array and a String, returning void.
        if (error == null)
        {
            /* This class does not contain a onError method with the arguments: 
             * onError(II[ILjava/lang/String;)V. --> throw an exception 
             */
            throw new LinkException(
                "Class " + file.getClassName() + 
                " doesn't contain a valid ErrorHandler-Method: " + 
                "onError" +
                "(II[ILjava/lang/String;)V");
        }

        // OK, the method signature is valid, so make it public!
        error.attributes.publicFlag = true;
        // The method is made public as well, so calls from other classes do not fail with
        // IllegalAccessError.
        error.attributes.modified = true;
    }

    /**
     * @see velsato.ide.AbstractFilter#accept(velsato.ide.JavaClassFile)
     */
    @Override
    public final boolean accept(JavaClassFile file)
    {
        // Matches only the non-public class whose internal, slash-separated name is
        // velsato/system/ErrorHandler.
        if (
            !file.isPublic() &&
            file.getClassName().equals("velsato/system/ErrorHandler"))
        {
            // yes this is an error handler
            return true;
        }
        else
        {
            return false;
        }
    }
}
