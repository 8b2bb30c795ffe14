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
	 * Equal only if owner, descriptor, id and tag all match. The key and these fields must be
	 * non-null.
	 */
	public final boolean isSameAs(MemberRefKey key) {
		FileRecord object=key.ref;
		if (!object.owner.equals(ref.owner)) return false;
		if (!object.descriptor.equals(ref.descriptor)) return false;
		if (object.id!=ref.id) return false;
		if (object.tag!=ref.tag) return false;
		return true;
	}
	
}
