/*
 * An IdeException subtype that carries only a message string, with no cause.
 */
package velsato.ide;

public final class ConfigurationException2 extends IdeException {
   private static final long serialVersionUID = -3857311695042693089L;

   public ConfigurationException2(String message) {
      super(message);
   }
}
