package velsato.ide;

/**
 * holds a MethodRef, FieldRef or InterfaceMethodRef
 * entry to distinguish them
 */
public final class MemberRefKey {

	private FileRecord ref;
	
	public MemberRefKey(FileRecord ref) {
		this.ref=ref;
	}
	
	/**
	 * Equal only if owner, descriptor, maxLocals and accessFlags all match. The key and these fields must be
	 * non-null.
	 */
	public final boolean isSameAs(MemberRefKey key) {
		FileRecord object=key.ref;
		if (!object.owner.equals(ref.owner)) return false;
		if (!object.descriptor.equals(ref.descriptor)) return false;
		if (object.maxLocals!=ref.maxLocals) return false;
		if (object.accessFlags!=ref.accessFlags) return false;
		return true;
	}
	
}
