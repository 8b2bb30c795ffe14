/*
 * Passes 74 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex74 extends ConstantItem  {
    
    public CodedIndex74() {
        this(-1);
    }
    
    public CodedIndex74(int id) {
        super(74, id);
    }
    
}
