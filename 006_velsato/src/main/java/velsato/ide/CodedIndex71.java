/*
 * Passes 71 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex71 extends ConstantItem  {
    
    public CodedIndex71() {
        this(-1);
    }
    
    public CodedIndex71(int id) {
        super(71, id);
    }
    
}
