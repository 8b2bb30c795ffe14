package velsato.ide;

/**
 * Keeper class to hold three references located in the code, both as
 * indices and as resolved items.
 */
public final class CodeReference {
    /**
     * Positions of the three referenced items.
     */
    public int firstIndex;
    public int secondIndex;
    public int thirdIndex;

    /**
	 * The items for each index (see index-members).
	 */
	public Bytecode firstRef;
    public Bytecode secondRef;
    public Bytecode thirdRef;

    /**
     * Additional class constant information.
     */
    public velsato.ide.ClassConstantInfo info;

	/**
	 * Resolves our indices into items of parameter newPool.
	 */
	public final void resolve(Code newPool) {
		// Indices must be valid positions in newPool.
		firstRef = newPool.getByPosition(firstIndex);
		secondRef = newPool.getByPosition(secondIndex);
		thirdRef = newPool.getByPosition(thirdIndex);
	}

	/**
	 * Turns our items back into indices of the parameter pool.
	 */
	  public final void unresolve(Code pool) {
		// Indices are recomputed from the items, so they reflect this pool, not the one used in
		// resolve; info is left unchanged.
		firstIndex = pool.offsetOf(firstRef);
		secondIndex = pool.offsetOf(secondRef);
		thirdIndex = pool.offsetOf(thirdRef);
	}
}
