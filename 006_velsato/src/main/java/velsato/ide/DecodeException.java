/*
 * Checked exception for decode failures, with or without a message.
 */
package velsato.ide;

public final class DecodeException extends Exception {
   private static final long serialVersionUID = 1L;

   public DecodeException() {
   }

   public DecodeException(String msg) {
      super(msg);
   }
}
