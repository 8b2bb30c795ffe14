package velsato.ide;

/**
 * Simple record to store member data temporarily.
 */
public final class MemberRecord
{
    /** The name of the member. */
    public String name;

    /** The descriptor of the member. */
    public String descriptor;

    /** If specified the signature of a generic type. */
    public String signature;

    /** The flags (access) of all members. */
    public int flags;


    /**
     * Creates an new instance of the MemberRecord class.
     * @param name The name of the member
     * @param descriptor The descriptor of the member
     * @param signature If available the signature of the generic
     *                  member. The signature may be null
     * @param access The access flags for this member
     */
    public MemberRecord(
        String name,
        String descriptor,
        String signature,
        int access)
    {
        this.name = name;
        this.descriptor = descriptor;
        // The signature is null for members that are not generic.
        this.signature = signature;
        this.flags = access;
    }
}
