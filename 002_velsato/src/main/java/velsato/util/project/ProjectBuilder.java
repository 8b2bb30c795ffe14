package velsato.util.project;

/**
 * Holds one process-wide default IBuilder, which is null until it is set.
 */
public class ProjectBuilder {

	private static IBuilder m_default;
	
	/**
	 * Sets the default project builder.
	 * 
	 * @param builder
	 */
	public static void setDefaultProjectBuilder(IBuilder builder) {
		m_default = builder;
	}
	
	/**
	 * @return Returns the default builder.
	 */
	public static IBuilder getDefaultProjectBuilder() {
		return m_default;
	}
	
}
