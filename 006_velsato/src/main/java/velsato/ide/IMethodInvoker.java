package velsato.ide;

/**
 * A method invoker allows to execute a method with additional arguments as input.
 */
public interface IMethodInvoker extends IdeMarker {

	/**
	 * Invokes the specified method with initial values for the arguments.
	 * @param methodName the name of the method
	 * @param argumentList the arguments as String representations of their values
	 * @throws DeviceException
	 */
	public void invoke(String methodName, String[] argumentList) throws DeviceException;
}
