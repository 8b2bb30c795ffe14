package velsato.ide;

import java.io.InputStream;

import velsato.util.xml.XMLException;

/**
 * Reader of the Gimlin4 preload information (META-INF/builtin.jcxml of a Gimlin4 runtime
 * library) into a {@link ProgramConfig}. Stand-in: the tree holds no description of this file's
 * format, so reading always fails and the Gimlin4 linker reports the file as not matching.
 */
public final class ProgramConfigReader {

	private ProgramConfigReader() {
	}

	public static ProgramConfig read(InputStream in) throws XMLException {
		throw new XMLException("The Gimlin4 preload information cannot be read");
	}
}
