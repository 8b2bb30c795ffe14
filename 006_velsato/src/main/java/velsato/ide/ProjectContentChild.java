package velsato.ide;

import velsato.util.project.IEditableContentChild;

/**
 * An editable project content child with a source view
 * that gives access to its java class.
 */
public interface ProjectContentChild
	extends IEditableContentChild,
            SourceView{
	/**
	 * Returns the java class content of this child.
	 */
	public JavaClassContent getJavaClass();
}
