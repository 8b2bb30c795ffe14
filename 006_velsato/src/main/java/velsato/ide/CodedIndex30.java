/*
 * Passes 30 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex30 extends ConstantItem  {
    
    public CodedIndex30() {
        this(-1);
    }
    
    public CodedIndex30(int id) {
        super(30, id);
    }
    
}
