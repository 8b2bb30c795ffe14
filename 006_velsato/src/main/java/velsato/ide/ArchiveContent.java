package velsato.ide;

/**
 * The Gimlin4 application image (".system/application.jcma") of a linked program. Stand-in: the
 * tree holds no description of this image format, so the image is not built; see
 * {@link ProgramConfigReader}, which already stops a Gimlin4 link before this class is reached.
 */
public final class ArchiveContent {

	/** The linked program. */
	public final ProgramConfig program;

	/** The image, null while it is not built. */
	public byte[] data;

	public ArchiveContent(ProgramConfig program, boolean debug) {
		this.program = program;
	}

	public final void build() throws LinkException {
		throw new LinkException("The Gimlin4 application image cannot be built");
	}
}
