package velsato.ide;

/**
 * Linker failures travel as DeviceException; the message is optional.
 */
public final class LinkerException2 extends DeviceException {

	private static final long serialVersionUID = 1L;

	public LinkerException2() {}
	
	public LinkerException2(String msg) {
		super(msg);
	}
}
