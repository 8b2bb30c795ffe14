/*
 * Passes 33 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex33 extends ConstantItem  {
    
    public CodedIndex33() {
        this(-1);
    }
    
    public CodedIndex33(int id) {
        super(33, id);
    }
    
}
