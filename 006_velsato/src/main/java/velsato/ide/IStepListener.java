package velsato.ide;

/**
 * The interface for listener who are informed during a step.
 */
public interface IStepListener {
	
	/**
	 * This method is called on each step.
	 * @param eventSource the event source
	 * @param address the address the step is on
	 */
	public void visit(ProfileSource eventSource, int address);
}
