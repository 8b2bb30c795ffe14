/*
 * Contract for accepting one ISignalConsumer through a setter.
 */
package velsato.ise.framework.graphics;

public interface ISignalProducer {

	public void setSignalConsumer(ISignalConsumer consumer);
}
