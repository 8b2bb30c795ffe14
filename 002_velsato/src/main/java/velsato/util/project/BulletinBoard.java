package velsato.util.project;

import java.util.HashMap;

/**
 * 
 * It is used to notify the user about different problematic aspects of an
 * application even before we compile the application, for example unconnected
 * connectors or stuff.
 *
 */
public class BulletinBoard extends HashMap {
	/** This string is used to get all the connectors*/
	public static final String ALL_CONNECTORS_BULLETINTYPE = "all.connectors"; //$NON-NLS-1$

	/** This string is used to get all the connectors which are not connected to any
	 other connectors */					
	public static final String CONNECTORS_WITH_OUT_CONNECTIONS_BULLETINTYPE =
		"connectors.with.out.connections"; //$NON-NLS-1$

	/** this string is used to get all the connectors which are not connected to any
	* controller
	*/	
	public static final String CONNECTORS_WITH_OUT_OUTPUTS_BULLETINTYPE =
		"connectors.with.out.outputs"; //$NON-NLS-1$

	/**
	 * HashMap is Serializable. A fixed id keeps instances saved earlier readable after this class
	 * is recompiled, as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

}
