package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 *    Diese Klasse realisiert neue Kommandos, die damit erreichen,
 *    daß die Vergleichsalgorithmen auf den Prozessoren richtig Not-A-Numbers
 *    testen
 */
public final class NanCompareInstruction extends ItemWithParent {

    /** der Typ dieses Kommandos */
    public CompareMode comparison;

    /**
     * Private; instances come only from create.
     */
    private NanCompareInstruction(BaseDataSource parent, CompareMode mode) {
        super((byte) 7,parent);
        this.comparison = mode;
    }

    /**
     * Erzeugt und liefert einen neuen NanCompareInstruction gemäß
     * notwendigen Parametern
     * @param parent Grunditem
     * @param mode Modus
     * @return neuer NanCompareInstruction
     */
    public static NanCompareInstruction create(BaseDataSource parent, CompareMode mode)
    { return new NanCompareInstruction(parent, mode); }

    @Override
    public final void write(OutputStream out,ConstantPool constants,EntryCollection context) throws IOException {
        // Writes exactly three bytes: opcode, the parent's type code and the comparison code. This
        // must agree with getLength.
        out.write(this.opcode);
        out.write(DataSerializer.typeCode(parent.source));
        
        // GREATER=0, LESS=1, NONAN=2. Any other mode throws IOException, and a null mode throws
        // NullPointerException.
        switch (this.comparison) {
            case GREATER:
                out.write(0);
                break;
            case LESS:
                out.write(1);
                break;
            case NONAN:
                out.write(2);
                break;
            default:
                throw new IOException("The NAN " + this.comparison.toString().toLowerCase()
                        + " is invalid");
        }
    }

	@Override
	public final int getSize() {
		return 3;
	}

}
