package velsato.editor;

import java.util.ArrayList;
import java.util.List;

import velsato.util.component.Component;
import velsato.util.component.IfProperty;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.LayoutImplementationContent;
import velsato.util.display.ImageStream;
import velsato.util.library.Library;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

/**
 * A component of a layout library seen through its "layout" implementation: its qualified name,
 * its kind (1 ordinary, 2 group, 4 frame), its plugin type, its properties and its events. The
 * other data comes from the wrapped component.
 */
public final class LayoutComponent extends Component {

	private static final ImageLoader defaultImageLoader = ImageLoaderFactory.getImageLoader("velsato.util.domain.layout");

	public String qualifiedName;
	public int layoutVersion = 1;
	public String layoutDescription;
	/** painter of the plugin type, set by ApplicationLayout; null when none could be loaded */
	public NonSwingDeviceMarker layout;
	/** List<ParameterDescriptor> of all method parameters */
	public List properties = new ArrayList();
	/** List<Connection4> of the events */
	public List groupEntries = new ArrayList();

	private List signatures = new ArrayList();
	private String group;
	private ImageStream iconStream;
	private Component wrapped;

	public LayoutComponent(Component wrapped) throws VelsaToException {
		this.wrapped = wrapped;

		setImportance(wrapped.getImportance());
		setInterface(wrapped.getInterface());
		setImplementation(wrapped.getImplementation());

		// A missing interface or implementation aborts construction.
		if (m_interface == null) {
			throw new VelsaToException("No interface found in " + wrapped.getName() + " !");
		}
		if (m_implementation == null) {
			throw new VelsaToException("No implementation found in " + wrapped.getName() + " !");
		}
		ImplementationAdapter ia = m_implementation.getImplementationAdapterByDomain("layout");
		if (ia == null) {
			throw new VelsaToException("No layout implementation found in " + wrapped.getName() + " !");
		}
		LayoutNode node = ((LayoutImplementationContent) ia.getContent()).getImplementationData();

		qualifiedName = node.name;
		group = node.getTitle();
		layoutDescription = node.description;
		layoutVersion = node.kind;

		// The icon is looked up in the source library first, then in the shared layout loader.
		if (node.key != null) {
			iconStream = ImageLoaderFactory.getImageLoader(getSourceLibrary()).getImageStream(node.key, -1, -1, false);
			if (iconStream == null) {
				iconStream = defaultImageLoader.getImageStream(node.key, -1, -1, false);
			}
		}
		wrapped.setIcon(iconStream);

		// Every parameter id must be a property id of the interface.
		for (int i = 0; i < node.children.size(); i++) {
			MemberGroup method = (MemberGroup) node.children.get(i);
			NetSignature signature = new NetSignature(this, method);
			signatures.add(signature);
			for (int j = 0; j < method.members.size(); j++) {
				VariableDescriptor var = (VariableDescriptor) method.members.get(j);
				IfProperty property = m_interface.getPropertyById(var.kind);
				if (property == null) {
					throw new VelsaToException("No property " + var.kind + " " + wrapped.getName() + " !");
				}
				ParameterDescriptor parameter = new ParameterDescriptor(signature, property, var);
				properties.add(parameter);
				signature.pins.add(parameter);
			}
		}

		for (int i = 0; i < node.items.size(); i++) {
			groupEntries.add(new Connection4(this, (ParameterSet) node.items.get(i)));
		}

		wrapped.setGroup(getGroup());
	}

	public final Library getSourceLibrary() {
		return wrapped.getSourceLibrary();
	}

	/**
	 * Returns the text after the last dot of the qualified name: "a.b.Led" gives "Led".
	 */
	public final String getName() {
		int bp = qualifiedName.lastIndexOf(".");
		return bp > 0 ? qualifiedName.substring(bp + 1) : qualifiedName;
	}

	/**
	 * The group of the layout wins; otherwise the part before the last dot of the qualified name,
	 * or null without a dot.
	 */
	public final String getGroup() {
		if (group != null) {
			return group;
		}
		int bp = qualifiedName.lastIndexOf(".");
		return bp > 0 ? qualifiedName.substring(0, bp) : null;
	}

	public final ImageStream getIcon() {
		return iconStream;
	}
}
