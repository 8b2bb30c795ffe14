/*
 * Passes 32 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex32 extends ConstantItem  {
    
    public CodedIndex32() {
        this(-1);
    }
    
    public CodedIndex32(int id) {
        super(32, id);
    }
    
}
