package velsato.editor;

/**
 * One kind of probe that can be placed on a connector: its type name (stored with saved probes),
 * the IGraphicsContainer class that shows it, and the icon and label of its tool bar action.
 */
public final class ProbeSpec {

	public String name;
	public Class probeClass;
	public String icon;
	public String label;

	public ProbeSpec(String name, Class probeClass, String icon, String label) {
		this.name = name;
		this.probeClass = probeClass;
		this.icon = icon;
		this.label = label;
	}
}
