/*
 * Passes 31 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex31 extends ConstantItem  {
    
    public CodedIndex31() {
        this(-1);
    }
    
    public CodedIndex31(int id) {
        super(31, id);
    }
    
}
