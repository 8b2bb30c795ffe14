/*
 * Passes 76 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex76 extends ConstantItem  {
    
    public CodedIndex76() {
        this(-1);
    }
    
    public CodedIndex76(int id) {
        super(76, id);
    }
    
}
