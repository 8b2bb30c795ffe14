package velsato.ide;

import java.util.ArrayList;
import java.util.List;

public abstract class Instruction2 extends Attribute {

    /**
     * Public and empty for each new instance; id goes to Attribute.
     */
    public List items = new ArrayList();

    public Instruction2(byte id) {
        super(id);
    }

}
