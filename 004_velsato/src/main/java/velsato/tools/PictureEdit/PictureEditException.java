package velsato.tools.PictureEdit;

/**
 * The class PictureEditException inherits from Exception and reports errors of the picture editor.
 *
 */
public class PictureEditException extends Exception {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

/**
	 * Creates an instance of PictureEditException
	 * without a message.
	 */
  public PictureEditException() { super(); };

  /**
   * Creates an instance of PictureEditException
   * with the given message.
   * @param message the message.
   */
  public PictureEditException(String message) { super(message); };

  /**
   * Creates an instance of PictureEditException
   * from a given exception by chaining them.
   * @param e the exception
   */
  public PictureEditException(Throwable e) { super(e); };

}
