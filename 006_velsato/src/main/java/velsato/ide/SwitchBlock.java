package velsato.ide;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the baf switch instructions. The inherited child is the default target; items holds the
 * other targets in order.
 */
public abstract class SwitchBlock extends AbstractVisitableItem {

    /**
     * Public and empty for each new instance; id goes to AbstractVisitableItem.
     */
    public List items = new ArrayList();

    public SwitchBlock(byte id) {
        super(id);
    }

}
