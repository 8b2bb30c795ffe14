/*
 * A constant item of type 52; the no-argument constructor uses index -1.
 */
package velsato.ide;

public final class LoadIntInstruction2 extends ConstantItem {
	
	public LoadIntInstruction2() {
		
		this(-1);
	}
	
	public LoadIntInstruction2(final int index) {
		
		super(52, index);
	}
}
