package velsato.ide;

import java.util.ArrayList;

/**
 * Plain list of entries.
 */
public final class EntryList extends ArrayList {
    /**
     * This is an explicit serial id; changing it breaks reading previously serialized lists.
     */
    private static final long serialVersionUID = -957306301937224625L;
}
