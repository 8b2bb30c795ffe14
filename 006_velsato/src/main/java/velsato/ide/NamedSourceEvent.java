/*
 * Event carrying a ProjectConfig source plus a name; getSource returns the source already cast to
 * ProjectConfig.
 */
package velsato.ide;

import java.util.EventObject;

public final class NamedSourceEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	public String name;

	public NamedSourceEvent(ProjectConfig source, String name) {
		super(source);
		this.name = name;
	}

	public final ProjectConfig getSource() {
		return (ProjectConfig)super.getSource();
	}
}
