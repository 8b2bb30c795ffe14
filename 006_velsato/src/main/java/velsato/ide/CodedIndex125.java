/*
 * Passes 125 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex125 extends ConstantItem  {
    
    public CodedIndex125() {
        this(-1);
    }
    
    public CodedIndex125(int id) {
        super(125, id);
    }
    
}
