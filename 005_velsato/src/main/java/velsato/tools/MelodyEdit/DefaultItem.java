/*
 * ClassType subtype that also implements XmlEditorContext and declares no members of its own.
 */
package velsato.tools.MelodyEdit;

public class DefaultItem extends ClassType implements XmlEditorContext {	
}
