package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * Basic formatting of the data 
 * */
public abstract class BasicFormatType extends XMLNode {

  /**
   * returns the name of the formatter
   * @return name of the formatter
   */
  public abstract String getTypeName();

  
  /**
   * formats the object to a string
   * @param value src value
   * @return formatted string
   */
  public abstract String toString(Object value);
  
  /**
   * converts a string to a formatted object
   * @param s string represantation
   * @param targetClass the type of the value to create
   * @return a object created from the string 
   */
  public abstract Object fromString(String s, Class targetClass);

}
