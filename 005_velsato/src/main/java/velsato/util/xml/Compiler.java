package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * Compiler parameters Section 
 */
public class Compiler extends XMLNode {

}
