/*
 * Lists property names and reads or writes them by name as strings.
 */
package velsato.ise.framework.entity.model;

public interface IPropertyProvider {
	public String[] getProvidedProperties();
	
	public String getSystemProperty(String property);
	
	public boolean setSystemProperty(String property, String value);
}
