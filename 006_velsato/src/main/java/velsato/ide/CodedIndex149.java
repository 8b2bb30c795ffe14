/*
 * Passes 149 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex149 extends ConstantItem  {
    
    public CodedIndex149() {
        this(-1);
    }
    
    public CodedIndex149(int id) {
        super(149, id);
    }
    
}
