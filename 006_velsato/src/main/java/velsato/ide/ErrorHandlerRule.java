package velsato.ide;

/**
 * Makes sure that the class velsato/system/ErrorHandler and its onError
 * method are not stripped.
 */
public final class ErrorHandlerRule extends AbstractFilter {

	/**
	 * constructs a new instance and sets the internal reference to the class pool.
	 *
	 * @param  pool a reference to the class pool this filter is applied to.
	 */
	public ErrorHandlerRule(ClassesPool pool) {
		super(pool);
	}

	/**
	 * sets the ErrorHandler class and onError method to be retained during stripping.
	 */
	public final void process(JavaClassFile toProcess) throws LinkException {
		toProcess.compileState.keep = true;
		toProcess.compileState.keepNames = true;
		MethodInfo error;
		// The descriptor means void onError(int, int, Throwable). The class flags are set even
		// when this method is missing and the exception is thrown.
		if ((error = toProcess.methods.find("onError","(IILjava/lang/Throwable;)V")) != null) {
			
			error.attributes.keep = true;
			error.attributes.keepNames = true;
		}
		else {
			throw new LinkException("Class "+toProcess.getClassName()+" doesn't contain"+ 
					" a valid ErrorHandler-Method: "+"void onError(int major, int minor, java/lang/Throwable t)!");
		}
	}
	
	public final boolean accept(JavaClassFile toTest) {
		// Only a non-public class with exactly this name is accepted.
		if (!toTest.isPublic() && toTest.getClassName().equals("velsato/system/ErrorHandler")) {
			return true;
		}
		return false;
	}
}
