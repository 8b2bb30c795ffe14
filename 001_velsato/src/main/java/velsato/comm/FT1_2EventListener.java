package velsato.comm;

/**
 * Receives the UDAT's that an {@link FT1_2} connection reads, once set with FT1_2.setListener.
 */
public interface FT1_2EventListener {

	/**
	 * Called from the FT1.2 producer thread for each UDAT received.
	 * @param data the user data of the telegram
	 */
	public void onIncomingUDAT(byte[] data);
}
