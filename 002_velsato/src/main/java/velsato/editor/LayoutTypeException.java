/*
 * Declares a final DeviceException subtype whose only constructor passes a message to the
 * superclass.
 */
package velsato.editor;

public final class LayoutTypeException extends DeviceException {

   private static final long serialVersionUID = -3857311695042693089L;

   public LayoutTypeException( String message ) {
      super( message );
   }

}
