/*
 * Wraps one parsed method for display in a navigator tree: it builds signature text from the
 * method's name, modifiers, return type and parameters, picks an icon by visibility and modifiers,
 * and takes its position, layer and parent from the enclosing JavaClassItem. The return-type and
 * parameter wrappers are built on first use and then kept, so later formatting reuses them. Icons
 * are shared by all instances through one static cache keyed by image names. Two items are equal
 * when parent, call signature, modifiers and return type all match.
 */
package velsato.editor;

import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

import java.util.Arrays;
import java.util.HashMap;

import velsato.util.display.ImageStream;
import velsato.util.display.Point;
import velsato.util.project.IEditableContentChild;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * A child of a JavaClassItem for one of its methods. 
 * In other words, there is one JavaMethodItem for each method that the 
 * class contains.   This class basically just provides access to the
 * properties of the method.
 */
public final class JavaMethodItem implements EditableChildItem, LineLocated {
	private static IImageStreamLoader imageLoader = ImageStreamLoaderFactory
			.getImageStreamLoader("velsato.util.domain.java");
	private ContentUpdater owner;
	private JavaMethod method;
	private JavaClassItem parent;
	private TypeDescriptor returnType;
	private ParameterInfo[] parameterItems;
	/**
	 * Keys are the base image name alone, or the base name followed directly by the overlay name,
	 * so each base/overlay pair is composed only once.
	 */
	private static HashMap imageCache = new HashMap();

	public JavaMethodItem(ContentUpdater owner, JavaMethod method, JavaClassItem parent) {
		this.owner = owner;
		this.method = method;
		this.parent = parent;
	}

	private Point location;
	public int getIndex() { return method.getLineNumber(); }
	/**
	 * The parent computes the position on the first call; later calls return that same point.
	 */
	public Point getLocation() { if (location == null) location = parent.computePosition(this); return location; }
	public JavaFileContent getSource() { return parent.getSource(); }
	/** The method's text as the navigators show it. */
	public String getSignature(boolean showModifiers, boolean qualifiedTypes, boolean showParamNames) {
		return formatSignature(showModifiers, qualifiedTypes, showParamNames);
	}
	/** Modifiers, return type, name and parameter types: equal for the same declaration. */
	public String getDeclarationSignature(boolean qualifiedTypes) { return formatSignature(true, qualifiedTypes, false); }
	public final boolean isPublic() {
		return method.isPublic();
	}

	private boolean isPrivate() {
		return method.isPrivate();
	}

	private boolean isProtected() {
		return method.isProtected();
	}

	private boolean isAbstract() {
		return method.isAbstract();
	}

	private boolean isFinal() {
		return method.isFinal();
	}

	public final String getName() {
		return method.getName();
	}

	private String getSignature() {
		return method.getCallSignature();
	}

	private String formatSignature(boolean showModifiers, boolean qualifiedTypes,
			boolean showParamNames) {
		// Modifiers are prepended innermost first, so they read in the usual order: for a public
		// static final method f(String) returning int this grows "f(String)", "int f(String)",
		// "final int f(String)", "static final int f(String)", "public static final int
		// f(String)". The return type uses its own toString, whatever qualifiedTypes says.
		String text = getName() + "(" + formatParameters(qualifiedTypes, showParamNames) + ")";
		if (showModifiers) {
			TypeDescriptor type = getReturnType();
			if (type != null) {
				text = getReturnType() + " " + text;
			}
			if (isFinal()) {
				text = "final " + text;
			}
			if (isStatic()) {
				text = "static " + text;
			}
			if (isAbstract()) {
				text = "abstract " + text;
			}
			if (isPublic()) {
				text = "public " + text;
			} else if (isPrivate()) {
				text = "private " + text;
			} else if (isProtected()) {
				text = "protected " + text;
			}
		}
		return text;
	}

	private String[] getModifiers() {
		return method.getModifiers();
	}

	private TypeDescriptor getReturnType() {
		// When the method reports no return type the field stays null, and the check runs again on
		// each call.
		if (returnType == null && method.getReturns() != null) {
			returnType = new TypeDescriptor(owner, method.getReturns());
		}
		return returnType;
	}

	private ParameterInfo[] getParameterItems() {
		// Each wrapper gets the parameter's position in the list and this item as its owner.
		if (parameterItems == null) {
			JavaParameter[] params = method.getParameters();
			parameterItems = new ParameterInfo[params.length];
			for (int i = 0; i < parameterItems.length; i++)
				parameterItems[i] = new ParameterInfo(owner, i, params[i], this);
		}
		return parameterItems;
	}

	private String formatParameters(boolean qualifiedTypes, boolean includeNames) {
		String text = "";
		// Called only to make sure parameterItems is filled, since the loop below reads the field
		// directly.
		getParameterItems();
		for (int i = 0; i < parameterItems.length; i++) {
			String type = parameterItems[i].getFieldType().toString();
			if (!qualifiedTypes) {
				// Drops the package part, e.g. "java.lang.String" becomes "String"; a type without
				// a dot is kept whole.
				int p = type.lastIndexOf(".");
				if (p >= 0)
					type = type.substring(p + 1);
			}
			String them = type;
			if (includeNames)
				them = them + " " + parameterItems[i].getName();
			text += them;
			// The separator goes between entries only, so "int, String" has no trailing comma.
			if (i < parameterItems.length - 1)
				text += ", ";
		}
		return text;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof JavaMethodItem) {
			JavaMethodItem other = (JavaMethodItem) o;
			// Modifiers are compared as ordered lists, and a null return type matches only another
			// null.
			return this.parent.equals(other.parent)
					&& other.getSignature().equals(this.getSignature())
					&& Arrays.asList(this.getModifiers()).equals(
							Arrays.asList(other.getModifiers()))
					&& ((this.getReturnType() == null) ? (other.getReturnType() == null)
					: this.getReturnType().equals(other.getReturnType()));
		} else {
			return false;
		}
	}

	public final boolean isStatic() {
		return method.isStatic();
	}

	private boolean isConstructor() {
		return method.isConstructor();
	}

	@Override
	public final String toString() {
		return method.toString();
	}

	public final IEditableContentChild[] getChildren() {
		return null;
	}

	public final IEditableContentChild getParent() {
		return parent;
	}

	private static ImageStream loadIcon(String baseImageName,
			String overlayName, int x_offset, int y_offset) {
		// With no loader no image can be made, so no icon is returned.
		if (imageLoader == null)
			return null;
		ImageStream image;
		if (overlayName == null) {
			image = (ImageStream) imageCache.get(baseImageName);
			if (image == null) {
				image = imageLoader.getImageStream(baseImageName);
				imageCache.put(baseImageName, image);
			}
		} else {
			image = (ImageStream) imageCache.get(baseImageName + overlayName);
			if (image == null) {
				// The overlay image is drawn onto a copy of the base image at the given offsets;
				// that copy is what gets cached.
				image = imageLoader.copyInto(overlayName, baseImageName,
						x_offset, y_offset);
				imageCache.put(baseImageName + overlayName, image);
			}
		}
		return image;
	}

	public final ImageStream getIcon() {
		String baseImageName;
		String overlayName = null;
		if (isConstructor())
			baseImageName = "constructor.gif";
		else if (isPrivate())
			baseImageName = "private_method.gif";
		else if (isProtected())
			baseImageName = "protected_method.gif";
		else if (isPublic()) {
			// The match is on exact text, so a main with another modifier, such as "public static
			// final void main(String[])", gets the plain public icon.
			if (formatSignature(true, false, false).equals(
					"public static void main(String[])"))
				return loadIcon("mainmethod.gif", null, 0, 0);
			baseImageName = "public_method.gif";
		} else
			baseImageName = "package_method.gif";
		// Abstract takes priority over static and final; static and final together pick a combined
		// overlay.
		if (isAbstract())
			overlayName = "abstract_icon.gif";
		else if (isStatic())
			if (isFinal())
				overlayName = "static_final_icon.gif";
			else
				overlayName = "static_icon.gif";
		else if (isFinal())
			overlayName = "final_icon.gif";
		return loadIcon(baseImageName, overlayName, 16384, 128);
	}

	/**
	 * The layer index of a method is one below that of its class.
	 */
	public final int getLayerIndex() {
			return parent.getLayerIndex() + 1;
	}

	/**
	 * Returns the method name with its unqualified parameter types.
	 */
	public final String getDisplayText() {
		return formatSignature(false, false, false);
	}

}
