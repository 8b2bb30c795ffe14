/*
 * Preference page that shows an opened Java class as a two-column tree, using the navigator
 * content and label providers. The columns are headed from the name and const.pool resource keys.
 * The page has no Default or Apply buttons, and the tree is fully expanded and stretched over the
 * whole page.
 */
package velsato.ide;

import velsato.editor.JavaFileContent;
import velsato.editor.JavaMethodItem;

import velsato.framework.frame.navigators.JavaClassContentProvider;
import velsato.framework.frame.navigators.JavaClassLabelProvider;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * JavaClassPreferencePage shows information about the
 * opened Java class.
 */
public final class JavaClassPreferencePage extends PreferencePage {
  private static final ResourceBundle dialogBundle = ResourceBundleFactory
  .getResourceBundle("velsato.ide.navigators.dialogs");
  public JavaFileContent classSource;
  public Project project;

  public JavaClassPreferencePage(JavaFileContent source, Project project) {
    super("Java");
    this.noDefaultAndApplyButton();
		this.classSource = source;
    this.project = project;
  }

  public final Control createContents(Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    FormLayout layout = new FormLayout();
    layout.marginHeight = 6;
    layout.marginWidth = 0;
    panel.setLayout(layout);

    final Tree tree = new Tree(panel, SWT.SINGLE | SWT.BORDER);
    tree.setHeaderVisible(true);
    TreeColumn nameColumn = new TreeColumn(tree, SWT.LEFT);
    nameColumn.setText(dialogBundle.getString("name"));
    TreeColumn valueColumn = new TreeColumn(tree, SWT.RIGHT);
    valueColumn.setText(dialogBundle.getString("const.pool"));

    TreeViewer treeViewer = new TreeViewer(tree);
    final TreeViewer viewer = treeViewer;
    viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
    viewer.setContentProvider(new JavaClassContentProvider());
    viewer.setLabelProvider(new JavaClassLabelProvider(project));
		// Two method items count as equal when their declaration signatures, built with argument
		// true, match, so separately created items for the same method count as one element. A
		// method item never equals any other kind of element, and all other elements fall back to
		// their own equals.
		viewer.setComparer(new IElementComparer() {
			public boolean equals(Object a, Object b) {
				if (a instanceof JavaMethodItem) {
					if (b instanceof JavaMethodItem) {
						JavaMethodItem m1 = (JavaMethodItem)a;
						JavaMethodItem m2 = (JavaMethodItem)b;
						String s1 = m1.getDeclarationSignature(true);
						String s2 = m2.getDeclarationSignature(true);
						return s1.equals(s2);
					}
					return false;
				}
				return a.equals(b);
			}
			public int hashCode(Object element) {
				return element.hashCode();
			}
		});
	  // Any exception while setting the input is caught, so the page is still laid out and
	  // returned.
	  try {
                viewer.setInput(classSource);
	  } catch (Exception e) {}

    // The columns are packed after the input is set, so their widths fit the loaded rows.
    nameColumn.pack();
    valueColumn.pack();

    // Let the tree fill the page
    FormData treeData = new FormData();
    // Attachments at 0 and 100 percent pin all four edges of the tree to the panel.
    treeData.top = new FormAttachment(0, 0);
    treeData.left = new FormAttachment(0, 0);
    treeData.bottom = new FormAttachment(100, 0);
    treeData.right = new FormAttachment(100, 0);
    tree.setLayoutData(treeData);
    return panel;
  }
}
