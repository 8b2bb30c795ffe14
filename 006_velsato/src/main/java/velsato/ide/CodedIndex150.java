/*
 * Passes 150 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex150 extends ConstantItem  {
    
    public CodedIndex150() {
        this(-1);
    }
    
    public CodedIndex150(int id) {
        super(150, id);
    }
    
}
