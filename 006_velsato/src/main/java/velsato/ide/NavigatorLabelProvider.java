/*
 * Chooses icons and labels for the navigator tree. Class items get an icon for interface, main
 * class, main-method class or plain class, with overlays for a missing file, for being abstract or
 * for not being referenced in the classes layer. Packages and folders get folder-style icons, and
 * anything unmatched gets the binary icon. setProject must run before classes or plain files are
 * shown, because those cases read the classes layer it stores.
 */
package velsato.ide;

import velsato.editor.JavaClassItem;

import java.io.File;

import velsato.framework.frame.navigators.AbstractNavigator;
import velsato.framework.frame.navigators.JavaPackage;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Ein Label-Provider fuer den Novigator-Tree.
 * Ergaenzt den Project-Tree-Label-Provider um neue Icons.
 *
 *
 */
public final class NavigatorLabelProvider extends ProjectTreeLabelProvider {

	/** Resource fuer Java-Dateien. */
	private static final ResourceBundle classesBundle =
		ResourceBundleFactory.getResourceBundle("velsato.ide.navigators.domain.classes");

	/** Der Projektlayer fuer Klassen. */
	private ClassesProjectLayer classesLayer;

	/**
	 * Konstruktor.
	 *
	 * @param treeUtility
	 *            Das Tree Utility.
	 */
	public NavigatorLabelProvider(AbstractNavigator treeUtility) {
		super(treeUtility);
	}

	/**
	 * @see ProjectTreeLabelProvider#setProject(Project)
	 */
	@Override
	public final void setProject(Project project) {
		super.setProject(project);
		// The project's layer named "classes" is cast to ClassesProjectLayer.
		classesLayer = (ClassesProjectLayer)project.getProjectLayer("classes");
	}

	/**
	 * @see ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public final Image getImage(Object element) {

		// Project layers are shown without an icon.
		if (element instanceof AbstractProjectLayer) {
			return null;
		}

		// A String element gets the folder icon, except the localized "no entries" placeholder,
		// which gets no icon.
		if ((element instanceof String)) {
			return(element.equals(classesBundle.getString("no.entries"))) ?
					null : getIcon("*FOLDER*");
		}

		if (element instanceof JavaClassItem) {
			JavaClassItem classContent = (JavaClassItem)element;
			String iconName;
			boolean isInterface;
			// The interface check comes first. The main-class check compares with equals against
			// the layer's main class.
			if (isInterface = classContent.isInterface()) {
				iconName = "*INTERFACE*";
			} else {
				if (classContent.equals(classesLayer.getMainClass())) {
					iconName = "*MAINCLASS*";
				} else if (classContent.hasMainMethod()) {
					iconName = "*MAINMETHODCLASS*";
				} else {
					iconName = "*CLASS*";
				}
			}

			// A missing file takes precedence: only the missing overlay at bottom-left is applied,
			// and the abstract and warning checks are skipped.
			if (!classContent.getFile().exists()) {
				return getMergedIcon("*MISSING*", iconName, SWT.LEFT, SWT.BOTTOM);
			}

			boolean isAbstract = classContent.isAbstract();
			boolean referenced = classesLayer.isReferenced(classContent);

			// Referenced abstract classes get the abstract overlay at top-right; interfaces never
			// get it.
			if (referenced == true) {
				if (isAbstract && !isInterface) {
					return getMergedIcon("*ABSTRACT*", iconName,
							SWT.RIGHT, SWT.TOP);
				} else {
					return getIcon(iconName);
				}
			} else {
				// Unreferenced items get a warning overlay at bottom-left. For abstract classes,
				// the abstract overlay is merged onto the key "*WARNING*" plus the base icon name
				// instead.
				Image image = getMergedIcon("*WARNING*", iconName,
						SWT.LEFT, SWT.BOTTOM);
				if (isAbstract && !isInterface) {
					image = getMergedIcon("*ABSTRACT*", "*WARNING*" + iconName,
							SWT.RIGHT, SWT.TOP);
				}
				return image;
			}
		}

		// The class branch always returns, so a JavaClassItem never gets here.
		if (element instanceof IEditableContent) {
			return getImageByEditableContent((IEditableContent)element);
		}

		if (element instanceof File) {
			String file = "*FOLDER*";
			// JavaPackage is tested inside the File branch. A package holding only resources gets
			// the empty-package icon.
			if (element instanceof JavaPackage) {
				if (((JavaPackage)element).containsOnlyResources()) {
					file = "*EMPTYPACKAGE*";
				} else {
					file = "*PACKAGE*";
				}
				((JavaPackage)element).getCompleteFile();
			} else {
				// Plain directories that the classes layer registers as source directories get
				// their own icon.
				if (classesLayer.isSourceDirectory((File)element)) {
					file = "*SOURCEFOLDER*";
				}
			}
			return getIcon(file);
		}
		// Any element matched by none of the cases above gets the binary icon.
		return getIcon("*BINARY*");
	}

	@Override
	public final String getTextInternal(Object element) {
		// Packages and class items are labelled with their own getName. Everything else goes to
		// the superclass.
		if (element instanceof JavaPackage) {
			return ((JavaPackage)element).getName();
		}

		if (element instanceof JavaClassItem) {
			return ((JavaClassItem)element).getName();
		}
		return super.getTextInternal(element);
	}
}
