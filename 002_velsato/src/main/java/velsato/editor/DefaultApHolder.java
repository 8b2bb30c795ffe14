/*
 * A concrete reference that passes parent, name, descriptor and access flags to AbstractReference.
 */
package velsato.editor;

public final class DefaultApHolder extends AbstractReference {

	public DefaultApHolder(RemoteMethodRef parent, String name, String descriptor, int accessFlags) {
		super(parent, name, descriptor, accessFlags);
	}
}
