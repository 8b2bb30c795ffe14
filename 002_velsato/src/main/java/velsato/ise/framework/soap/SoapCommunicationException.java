package velsato.ise.framework.soap;

/**
 * Exception to indicate something gone wrong with communication.
 */
public class SoapCommunicationException extends Exception
{
	/**
	 * A fixed serialVersionUID keeps the serialized form of this exception stable across builds.
	 */
	private static final long serialVersionUID = -5708757119750807292L;
	
	/** constructor */
	public SoapCommunicationException()
    {
	    super();
    }

	/** constructor */
	public SoapCommunicationException(String message, Throwable cause)
    {
	    super(message, cause);
    }

	/** constructor */
	public SoapCommunicationException(String message)
    {
	    super(message);
    }

	/** constructor */
	public SoapCommunicationException(Throwable cause)
    {
	    super(cause);
    }

}
