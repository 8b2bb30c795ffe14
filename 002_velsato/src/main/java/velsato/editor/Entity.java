/*
 * A marker interface that adds no members to CommDriver.
 */
package velsato.editor;

public interface Entity extends CommDriver{

}// Entity
