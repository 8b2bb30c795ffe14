/*
 * Checked exception with an optional message and no state beyond that of Exception.
 */
package velsato.editor;

public final class InvalidAddressException extends Exception {

   private static final long serialVersionUID = 1L;

   public InvalidAddressException() { }
   
   public InvalidAddressException( String message ) {
      super( message );
   }

}
