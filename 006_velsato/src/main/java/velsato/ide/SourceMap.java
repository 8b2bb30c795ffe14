package velsato.ide;

/**
 * Maps a program counter of a Gimlin4 image to its source position. The Gimlin4 image is not
 * built (see {@link ArchiveContent}), so no position is known.
 */
public final class SourceMap {

	/** A source position: line, method, class and source file. */
	public static final class Entry {
		public int line;
		public String method;
		public String className;
		public String fileName;
	}

	private SourceMap() {
	}

	public static Entry getEntry(ProgramConfig program, int offset) {
		return null;
	}
}
