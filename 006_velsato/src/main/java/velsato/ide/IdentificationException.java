/*
 * Detailed exception with a no-argument form and a form that wraps a causing Throwable.
 */
package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

public final class IdentificationException extends AbstractDetailedException {
   private static final long serialVersionUID = 1L;

   public IdentificationException() {
   }

   public IdentificationException(Throwable parent) {
      super(parent);
   }
}
