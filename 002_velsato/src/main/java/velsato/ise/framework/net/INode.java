package velsato.ise.framework.net;

/**
 * AbstractNet.addNode and remove keep the node's net reference in step with the net's node list.
 */
public interface INode {
	/**
	 * Return the Net to which this node is connected.
	 */
	public AbstractNet getNet(); 
	
	/**
	 * Receive an error of the type NetStateMessage from the Net.
	 * @see NetStateMessage
	 */
	public void receiveError(NetStateMessage error);
	
	/**
	 * Set to the given Net.
	 */
	public void setNet(AbstractNet net);
}
