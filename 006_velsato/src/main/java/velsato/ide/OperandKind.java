/*
 * Operand kinds; copyValues returns the constants in declaration order in an array that callers
 * may change.
 */
package velsato.ide;

public enum OperandKind {
	NULL, 
	VOID, 
	STRING, 
	REFERENCE, 
	BOOLEAN, 
	CHAR, 
	FLOAT, 
	DOUBLE,
	BYTE,
	SHORT,
	INT, 
	LONG, 
	LDC, 
	INDEX, 
	WIDEBYTE, 
	LESS, 
	GREATER;
	
	public static OperandKind[] copyValues() {
		return (OperandKind[]) values().clone();
	}
}
