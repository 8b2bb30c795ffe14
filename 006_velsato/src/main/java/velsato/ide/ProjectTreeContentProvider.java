/*
 * Supplies tree children and parents for the project navigator and adds handling for Java file
 * contents, class items and line-located items on top of the base provider. getChildren takes the
 * children of a JavaFileContent from the content itself. getParent checks the reverse package
 * cache first, then inner classes, then the file's layer content, then line-located items, and
 * otherwise defers to the base provider.
 */
package velsato.ide;

import velsato.editor.JavaClassItem;
import velsato.editor.JavaFileContent;
import velsato.editor.LineLocated;

import velsato.framework.frame.navigators.AbstractTreeContentProvider;
import velsato.util.file.File;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;

/**
 * Content provider for the project tree.
 */
public final class ProjectTreeContentProvider extends
		AbstractTreeContentProvider {

	/**
	 * The navigator data from the outer class.
	 *
	 * @param navigator
	 *            The corresponding navigator.
	 */
	public ProjectTreeContentProvider(AbstractProjectNavigator navigator) {
		super(navigator);
	}

	  /**
	   * {@inheritDoc}
	   *
	   * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	   */
	  @Override
	  public final Object[] getChildren(final Object node) {

	    if (node instanceof JavaFileContent) {
	      JavaFileContent editable = (JavaFileContent) node;
	      Object[] children = editable.getChildren();
	      return children;
	    }
	    return super.getChildren(node);
	  }

	  /**
	   * {@inheritDoc}
	   *
	   * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	   */
	  @Override
	  public final Object getParent(final Object child) {

	    // Special case for packages
	    if (m_reversePackageCache.containsKey(child)) {
	      return m_reversePackageCache.get(child);
	    } else if (child instanceof JavaClassItem) {

	      JavaClassItem jc = (JavaClassItem) child;
	      if (jc.isInnerClass()) {
	        return jc.getParent();
	      }

	      // A top-level class maps to the editable content of its file in the navigator's project
	      // layer; when the layer has no such content, the base provider decides.
	      File file = new File(((JavaClassItem) child).getFile());
	      IEditableContent res;
	      AbstractProjectLayer layer = ((AbstractProjectNavigator) parent).getProjectLayer();
	      if ((res = (layer.getContent(file))) != null) {
	        return (res);
	      }
	    } else if (child instanceof LineLocated) {
	      return (((LineLocated) child).getParent());
	    }
	    return super.getParent(child);
	  }

}
