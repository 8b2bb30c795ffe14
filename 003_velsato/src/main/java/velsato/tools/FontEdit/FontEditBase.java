/*
 * Abstract subtype of Declaration that adds no members.
 */
package velsato.tools.FontEdit;

public abstract class FontEditBase extends Declaration {

}
