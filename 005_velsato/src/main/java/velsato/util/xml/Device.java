package velsato.util.xml;

/**
 * Device specific settings
 *
 */
public class Device extends SettingsManager {

}
