package velsato.tools.FontEdit;

/**
 * A pair of font sources.
 */
public interface SourcePair {

	/**
	 * Either getter may throw SourceException instead of returning a source.
	 */
	public FontSource getPrimary() throws SourceException;
	public FontSource getSecondary() throws SourceException;
	
}
