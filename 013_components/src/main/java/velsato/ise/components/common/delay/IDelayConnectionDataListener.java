/*
 * Callback that tells a listener a delayed signal has been stored.
 */
package velsato.ise.components.common.delay;

public interface IDelayConnectionDataListener {
	public void dataStored();
}
