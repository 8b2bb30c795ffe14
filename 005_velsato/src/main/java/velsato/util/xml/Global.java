package velsato.util.xml;

/**
 * Global property fields are bound to the VelsaTo GUI
 *
 */
public class Global extends SettingsManager {

}
