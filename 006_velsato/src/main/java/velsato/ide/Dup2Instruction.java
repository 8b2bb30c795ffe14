package velsato.ide;

/**
 * Basisklasse der dup2-Befehle; Operanden vom Typ double oder long sind nicht zulässig.
 */
public abstract class Dup2Instruction extends ItemWithParent {

    /** zweiter Operand des Befehls */
    public BaseDataSource second;

    public byte code;

    /** Konstruktor */
    public Dup2Instruction(BaseDataSource first, BaseDataSource second) {
        // Only the first operand goes to the superclass; the second is kept here.
        super((byte) 10, first);
        this.second = second;
        // An operand counts as wide when its source is DOUBLE or LONG. If either operand is wide,
        // the instruction is rejected after its fields are set.
        boolean isWide1 = parent.source == OperandKind.DOUBLE || parent.source == OperandKind.LONG;
        boolean isWide2 = second.source == OperandKind.DOUBLE || second.source == OperandKind.LONG;
        // dup2 ist hier für die Typen long und double nicht zulässig.

        if (isWide1 || isWide2) {
            throw new IllegalStateException("The type double or long is not valid in case of baf instruction dup2");
        }
    }

    /**
     * Erzeugt einen dup2-Befehl mit zwei Operanden.
     */
    public static BafDup2Instruction dup2(BaseDataSource value1, BaseDataSource value2) {

        return new BafDup2Instruction(value1, value2);

    }

    /** Erzeugt einen dup2-Befehl mit drei Operanden. */
    public static BafDup2X1Instruction dup2x1(BaseDataSource valueA, BaseDataSource valueB, BaseDataSource valueC) {
        return new BafDup2X1Instruction(valueA, valueB, valueC);
    }

    /** Erzeugt einen dup2-Befehl mit vier Operanden. */
    public static BafDup2X2Instruction dup2x2(BaseDataSource valueA, BaseDataSource valueB, BaseDataSource valueC, BaseDataSource valueD) {
        return new BafDup2X2Instruction(valueA, valueB, valueC, valueD);
    }

} // end of class
