package velsato.editor;

/** Connection manager that gives access to a data registry.
  */

public final class ContextComponent extends SoapConnectionManager implements SoapConnector {

	/** The data registry this connection manager offers access to.
	  */
	private SoapDataRegistry context;
	  
	/** Constructor stores the registry and starts listening.
	  */
	public ContextComponent (Class classz, int port, SoapDataRegistry context) throws ConfigException {
	  super (classz, port, false);
	  this.context = context;
	  // Listening starts only after the registry is stored, so getDescriptor never returns null
	  // while connections are served.
	  listen();
	}

	/** getDescriptor:
	  * @return the data registry associated with this connector.
	  */
	public final SoapDataRegistry getDescriptor() {
	  return context;
	}

}
