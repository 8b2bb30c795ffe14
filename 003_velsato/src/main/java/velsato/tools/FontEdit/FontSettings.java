package velsato.tools.FontEdit;

/**
 * Settings of the editor that are kept while it runs.
 */
public final class FontSettings {

	/** Whether the About dialog is shown when the editor starts. */
	public boolean showAboutOnStartup = false;
}
