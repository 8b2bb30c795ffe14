/*
 * Lazily created singleton converter that reads a file's XML into a SimulationDocument built from
 * its project's configuration.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.XMLException;

public final class PictureLoader extends Converter
{
	public static PictureLoader instance = null;

	private PictureLoader()
	{
		super();
	}

	public static synchronized Converter getInstance()
	{
		if (instance == null)
		{
			instance = new PictureLoader();
		}
		return instance;
	}

	/**
	 * Refusing to clone keeps the object from getInstance the only instance.
	 */
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	/**
	 * Returns null on any exception, so callers cannot tell an XML error from a stream failure.
	 */
	public final ValueHolder load(FileContent file)
	{
		try {
			SimulationDocument document = new SimulationDocument(file.getProject().getConfiguration());
			document.load(file.getInputStream());
			return document;
		} catch (XMLException e1) {

		} catch (Exception e1) {

		}
		return null;
	}
}
