/*
 * Passes 73 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex73 extends ConstantItem  {
    
    public CodedIndex73() {
        this(-1);
    }
    
    public CodedIndex73(int id) {
        super(73, id);
    }
    
}
