/*
 * IO peripheral node that always reports its name as ADC.
 */
package velsato.util.profile.deprecated.xml;

public class ADC extends IOType {

    private static final long serialVersionUID = 1L;
    
    public String getName(){ return "ADC"; }
}
