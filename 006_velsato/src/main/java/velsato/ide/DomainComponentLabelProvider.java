package velsato.ide;

import java.io.File;

import velsato.framework.frame.navigators.AbstractNavigator;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the domain component tree.
 */
public final class DomainComponentLabelProvider extends ProjectTreeLabelProvider {

	/**
	 * String bundle for this package.
	 */
	private static final ResourceBundle bundle3 = ResourceBundleFactory
			.getResourceBundle("velsato.ide.navigators.domain.component");

	/**
	 * @param parent
	 *            The corresponding navigator.
	 */
	public DomainComponentLabelProvider(final AbstractNavigator parent) {
		super(parent);
	}

	/**
	 * Gets the image for simple elements of the tree.
	 *
	 * @param obj
	 *            The object the image is needed for.
	 * @return The image for obj.
	 */
	@Override
	public final Image getImage(final Object obj) {
		// Layers get no image; this check comes before the broader checks below.
		if (obj instanceof AbstractProjectLayer) {
			return (null);
		}
		if (obj instanceof String) {
			// The "no.entries" text gets no icon; every other string shows as a folder.
			if (obj.equals(bundle3.getString("no.entries"))) {
				return (null);
			}
			return (getIcon("*FOLDER*"));
		}
		if (obj instanceof IEditableContent) {
			return (getImageByEditableContent((IEditableContent) obj));
		}
		// A java.io.File shows as a folder; anything unmatched falls back to the binary icon.
		if (obj instanceof File) {
			return (getIcon("*FOLDER*"));
		}
		return (getIcon("*BINARY*"));
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see velsato.framework.frame.navigators.AbstractLabelProvider#getTextInternal(java.lang.Object)
	 */
	@Override
	public final String getTextInternal(final Object obj) {
		return (super.getTextInternal(obj));
	}
}
