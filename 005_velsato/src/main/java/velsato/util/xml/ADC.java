/*
 * Supplies the fixed label "ADC" for this IOType peripheral.
 */
package velsato.util.xml;

/**
 * analog-digital converter
 */
public class ADC extends IOType {

  public String getName() {
    return "ADC";
  }

}
