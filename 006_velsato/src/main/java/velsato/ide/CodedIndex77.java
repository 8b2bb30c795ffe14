/*
 * Passes 77 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex77 extends ConstantItem  {
    
    public CodedIndex77() {
        this(-1);
    }
    
    public CodedIndex77(int id) {
        super(77, id);
    }
    
}
