package velsato.ide;

/**
 * Linker failures travel as ArchiveException2; the message is optional.
 */
public final class LinkerException2 extends ArchiveException2 {

	private static final long serialVersionUID = 1L;

	public LinkerException2() {}
	
	public LinkerException2(String msg) {
		super(msg);
	}
}
