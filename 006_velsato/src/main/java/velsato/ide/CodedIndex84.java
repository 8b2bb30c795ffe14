/*
 * Passes 84 and an id to ConstantItem; default id is -1.
 */
package velsato.ide;

public final class CodedIndex84 extends ConstantItem  {
    
    public CodedIndex84() {
        this(-1);
    }
    
    public CodedIndex84(int id) {
        super(84, id);
    }
    
}
