/*
 * Passes 72 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex72 extends ConstantItem  {
    
    public CodedIndex72() {
        this(-1);
    }
    
    public CodedIndex72(int id) {
        super(72, id);
    }
    
}
