/*
 * IO peripheral node that always reports its name as PWM.
 */
package velsato.util.profile.deprecated.xml;

public class PWM extends IOType {

    private static final long serialVersionUID = 1L;
    
    public String getName(){ return "PWM"; }

}
