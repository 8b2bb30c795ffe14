package velsato.util.xml;

/**
 * Compiler parameters Section 
 */
public class Compiler extends XMLNode {

}
