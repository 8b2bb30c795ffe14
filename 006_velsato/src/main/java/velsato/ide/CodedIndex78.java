/*
 * Passes 78 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex78 extends ConstantItem  {
    
    public CodedIndex78() {
        this(-1);
    }
    
    public CodedIndex78(int id) {
        super(78, id);
    }
    
}
