/*
 * Passes 75 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex75 extends ConstantItem  {
    
    public CodedIndex75() {
        this(-1);
    }
    
    public CodedIndex75(int id) {
        super(75, id);
    }
    
}
