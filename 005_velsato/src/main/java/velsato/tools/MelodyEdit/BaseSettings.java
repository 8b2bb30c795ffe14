/*
 * Concrete settings type that adds nothing to AbstractSettings except a serial version.
 */
package velsato.tools.MelodyEdit;

public class BaseSettings extends AbstractSettings {
   private final static long serialVersionUID = 1L;
}
