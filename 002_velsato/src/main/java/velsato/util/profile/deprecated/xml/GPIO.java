/*
 * IO peripheral node that always reports its name as GPIO.
 */
package velsato.util.profile.deprecated.xml;

public class GPIO extends IOType {

    private static final long serialVersionUID = 1L;

    public String getName(){ return "GPIO"; }
    
}
