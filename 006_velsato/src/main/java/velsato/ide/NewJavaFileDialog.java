/*
 * Shows a modal SWT dialog that collects a package, a class name and a source folder, checks them
 * as they are typed, and on OK writes a new Java source file from resource-bundle templates and
 * returns it as project content. The constructor calls create(), which builds the widgets through
 * createContents and wires the modify, traverse and selection listeners. Those listeners call
 * validateInput, which enables OK only when both names are valid and the target file does not yet
 * exist, and which stores className and packageName. createFile then opens the dialog, blocks
 * until it closes, and uses those fields plus sourceDirectory and mainMethod to build the file.
 */
package velsato.ide;

import velsato.editor.ContentUpdater;
import velsato.editor.JavaFileContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class NewJavaFileDialog extends Window {

	//GUI components
	private Composite contentComposite;
	private Button okButton, cancelButton, changePathButton;
	private CLabel errorLabel;
	private Text classNameText;
	private Text packageText;
	private Combo pathCombo;
	private Button mainMethodCheckbox;
	
	//Project and file data
	private AbstractProjectLayer projectLayer;
	/**
	 * Set by validateInput only after the package and class name pass and the target file is
	 * absent; reset to null on any failure and read by createFile.
	 */
	private String className;
	/**
	 * An empty string means the default package, both for a blank field and after a failed
	 * validation.
	 */
	private String packageName = "";
	/**
	 * The chosen source root, updated from the combo selection or the directory chooser;
	 * resolvePackageDir uses it for both the existence check and the file write.
	 */
	private File sourceDirectory;
	/**
	 * Mirrors the checkbox and decides whether the main-method template is inserted.
	 */
	private boolean mainMethod;
	
	/**
	 * Preselects the combo entry whose absolute path equals this file's absolute path; null leaves
	 * the first entry selected.
	 */
	private File initialPath;
	
	//resources
	public static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.editors.javaeditor.dialogs");
	public static ImageLoader resources = ImageLoaderFactory.getImageLoader("velsato.ide.editors.javaeditor.dialogs");
	/**
	 * Both icons are disposed by the shell's dispose listener.
	 */
	private Image errorIcon;
	private Image warningIcon;
	
	//Java keywords and literals, sorted for binary search
	private String[] JAVA_KEYWORDS = {
			"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", 
			"default", "do", "double", "else", "enum", "extends", "false", "final", "finally", "float", "for", "goto", "if", 
			"implements", "import", "instanceof", "int", "interface", "long", "native", "new", "null", "package", 
			"private", "protected", "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this", 
			"throw", "throws", "transient", "true", "try", "void", "volatile", "while"
	};
	
	
	/**
	 * Constructor for NewJavaFileDialog.
	 * 
	 * @param shell
	 *            the parent shell
	 * @param projectLayer
	 *            the project
	 * @param initialPath
	 *            the preselected source path
	 */
	public NewJavaFileDialog(Shell shell, AbstractProjectLayer projectLayer,
			File initialPath) {

		super(shell);

		// Loaded before create() so that showError and showWarning have images once the listeners
		// start firing.
		this.errorIcon = resources.getImage("error_icon.gif");
		this.warningIcon = resources.getImage("warning_icon.gif");
		this.initialPath = initialPath;
		this.projectLayer = projectLayer;
		
		//configure the dialog
		setReturnCode(Window.CANCEL);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
		// A blocking open makes open() in createFile return only after the dialog closes, carrying
		// the return code set by confirm or by the cancel button.
		setBlockOnOpen(true);
		
		// create() builds the shell and calls createContents, so the widgets and getShell() are
		// available only after this line.
		create();  //build the dialog's contents
		Shell dialogShell = getShell();
		dialogShell.setText(resourceBundle.getString("dialog.new.java.file"));
		dialogShell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {

				if (errorIcon != null) {
					errorIcon.dispose();
				}
				if (warningIcon != null) {
					warningIcon.dispose();
				}
			}
		});

		constrainShellSize();
	}

	
	
	/**
	 * Returns null when the dialog is cancelled or an IOException occurs while writing. Otherwise
	 * the file is created on disk and returned as parsed Java content, or as plain FileContent
	 * when parsing yields null.
	 */
	public IEditableContent createFile() {

		File parentDirectory;
		File sourceFile;
		FileOutputStream outStream;
		String template;
		String packageDecl;
		String packageTemplate;
		String mainDecl;
		String mainTemplate;

		if (open() == Window.OK) {

			// OK can only be pressed while validation holds, so packageName and className are the
			// last values accepted by validateInput.
			parentDirectory = resolvePackageDir(packageName);
			sourceFile = new File(parentDirectory, className+NewJavaFileDialog.javaExtension());
			// The package directory must exist before createNewFile, which otherwise throws
			// IOException; the result of mkdirs itself is not checked.
			parentDirectory.mkdirs();

			try {
				// The boolean result is not used; the stream below writes the content either way.
				sourceFile.createNewFile();

				template = resourceBundle.getString("new.java.file.template");
				packageTemplate = resourceBundle.getString("new.java.package.template");
				

				// replaceAll treats its replacement specially, so quoteReplacement keeps $ and
				// backslash literal. For package a.b, the package template's %package% becomes
				// a.b, and that whole declaration then replaces %package% in the file template;
				// with no package the placeholder is simply removed.
				if (packageName.length() > 0) {
					packageDecl = packageTemplate.replaceAll("%package%", Matcher.quoteReplacement(packageName));
					template = template.replaceAll("%package%", Matcher.quoteReplacement(packageDecl));
				} else {
					template = template.replaceAll("%package%", "");
				}

				mainTemplate = resourceBundle.getString("new.java.main.method.template");
				mainDecl = mainMethod ? mainTemplate : "";
				template = template.replaceAll("%main%", mainDecl);
				template = template.replaceAll("%name%", Matcher.quoteReplacement(className));
				template = template.replaceAll("%author%", System.getProperty("user.name"));
				template = template.replaceAll("%date%", DateFormat.getInstance().format(new Date(System.currentTimeMillis())));

				outStream = new FileOutputStream(sourceFile);
				try {
					// getBytes uses the platform default charset.
					outStream.write(template.getBytes());
				} finally {
					outStream.close();
				}

			} catch (IOException e) {
				// A file created before the failure stays on disk.
				return null;
			}

			velsato.util.file.File newFile = new velsato.util.file.File(sourceFile);
			JavaFileContent content;
			ContentUpdater parser = new ContentUpdater();

			// ContentUpdater may return null; the generic FileContent fallback still ties the new
			// file to the project layer.
			content = parser.parse(newFile);
			if (content != null) {
				content.setParentLayer(this.projectLayer);
				return content;
			} else {
				return new FileContent(newFile, this.projectLayer);
			}

		} else {
			return null;
		}
	}

	
	
	private static String javaExtension() {
		
		return ".java"; //$NON-NLS-1$
	}

	
	
	/**
	 * Lists the project's source folders. When that list is null or empty, a single fallback entry
	 * is used instead: the default directory under the parent project's path. The result therefore
	 * always has at least one element.
	 */
	private List getSourceDirectories() {

		List folders = this.projectLayer.listSourceDirectories();
		List sourceFolders = new ArrayList();

		if ((folders != null) && (!folders.isEmpty())) {
			sourceFolders.addAll(folders);
		} else {
			sourceFolders.add(this.projectLayer != null ? new File(this.projectLayer.getParentProject().getPath(), getDefaultDirectory()) : new File("."));
		}
		return sourceFolders;
	}

	
	
	private String getDefaultDirectory() {

		return this.projectLayer.getDefaultDirectory();
	}

	
	
	/**
	 * @see Window#createContents(Composite)
	 */
	public Control createContents(Composite parent) {

		FormLayout parentLayout = new FormLayout();
		parentLayout.marginWidth = 12;
		parentLayout.marginHeight = 6;
		parent.setLayout(parentLayout);

		contentComposite = new Composite(parent, 8388608);

		Composite buttonComposite = new Composite(parent, 8388608);
		FormLayout contentLayout = new FormLayout();
		contentLayout.marginWidth = 0;
		contentLayout.marginHeight = 0;
		contentComposite.setLayout(contentLayout);
		FormData contentData = new FormData();
		contentData.left = new FormAttachment(0, 0);
		contentData.top = new FormAttachment(0, 0);
		contentData.right = new FormAttachment(100, 0);
		// The content fills the area above the button row with a 6-pixel gap, since its bottom is
		// attached to the button composite.
		contentData.bottom = new FormAttachment(buttonComposite, -6);
		contentComposite.setLayoutData(contentData);

		// Starts hidden; showError and showWarning reveal it, and validateInput hides it again
		// before each check.
		errorLabel = new CLabel(contentComposite, SWT.NONE);
		errorLabel.setVisible(false);
		FormData errorData = new FormData();
		errorData.top = new FormAttachment(0, 0);
		errorData.left = new FormAttachment(0, 0);
		errorData.right = new FormAttachment(100, 0);
		errorLabel.setLayoutData(errorData);

		Label packageLabel = new Label(contentComposite, SWT.NONE);
		packageLabel.setText(resourceBundle.getString("new.java.package"));
		FormData packageLabelData = new FormData();
		packageLabelData.top = new FormAttachment(errorLabel, 0);
		packageLabelData.left = new FormAttachment(0, 0);
		packageLabel.setLayoutData(packageLabelData);

		packageText = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		// Revalidates on every edit, so the OK button state and the message track the typed text.
		packageText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		packageText.addTraverseListener(new TraverseListener() {
            // Return in the package field confirms when the input is already valid; otherwise it
            // moves focus on to the class name field.
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                        if (okButton.isEnabled()) {
                                confirm();
                        } else {
                        	classNameText.forceFocus();
                        }
                }
            }
		});

		FormData packageData = new FormData();
		packageData.top = new FormAttachment(packageLabel, 3);
		packageData.left = new FormAttachment(0, 0);
		packageData.right = new FormAttachment(100, 0);
		packageText.setLayoutData(packageData);

		Label classLabel = new Label(contentComposite, SWT.NONE);
		classLabel.setText(resourceBundle.getString("new.class.name"));
		FormData classLabelData = new FormData();
		classLabelData.top = new FormAttachment(packageText, 6);
		classLabelData.left = new FormAttachment(0, 0);
		classLabel.setLayoutData(classLabelData);

		classNameText = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		FormData classData = new FormData();
		classData.top = new FormAttachment(classLabel, 3);
		classData.left = new FormAttachment(0, 0);
		classData.right = new FormAttachment(100, 0);
		classNameText.setLayoutData(classData);
		classNameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});
		classNameText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Return in the class name field confirms only while OK is enabled.
                if (e.detail == SWT.TRAVERSE_RETURN && okButton.isEnabled() ) {
                    confirm();
                }
            }
		});

		Label pathLabel = new Label(contentComposite, SWT.NONE);
		pathLabel.setText(resourceBundle.getString("new.file.path"));
		FormData pathLabelData = new FormData();
		pathLabelData.top = new FormAttachment(classNameText, 12);
		pathLabelData.left = new FormAttachment(0, 0);
		pathLabel.setLayoutData(pathLabelData);

		// Read-only, so its text always equals one of the added path strings. setData keys each
		// path string to its File, and getData(getText()) recovers that File.
		pathCombo = new Combo(contentComposite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);

		List sourceDirs = getSourceDirectories();

		File sourceDir;
		String puffer;
		String initialPathName;
		int count = 0;
		int current = 0;
		Object container;
		if (this.initialPath != null) {
			initialPathName = this.initialPath.getAbsolutePath();
		} else {
			initialPathName = null;
		}

		Iterator iterator = sourceDirs.iterator();
		while (iterator.hasNext()) {
			sourceDir = (File) iterator.next();
			container = sourceDir;

			puffer = sourceDir.getAbsolutePath();
			pathCombo.add(puffer);
			pathCombo.setData(puffer, container);

			// Matches by absolute path string; with no match, current stays 0 and the first entry
			// is selected. For entries /p/src and /p/test with initial path /p/test, current
			// becomes 1.
			if ((initialPathName != null) && (initialPathName.equals(puffer))) {
				current = count;
			}
			count++;
		}
		pathCombo.select(current);
		// The list from getSourceDirectories is never empty, so a selection exists here and
		// sourceDirectory starts non-null.
		sourceDirectory = (File) pathCombo.getData(pathCombo.getText());

		changePathButton = new Button(contentComposite, SWT.PUSH);
		changePathButton.setText(resourceBundle.getString("new.file.change.path"));

		FormData pathData = new FormData();
		pathData.top = new FormAttachment(pathLabel, 3);
		pathData.left = new FormAttachment(0, 0);
		pathData.right = new FormAttachment(changePathButton, -3);
		pathCombo.setLayoutData(pathData);

		FormData changePathData = new FormData();
		changePathData.top = new FormAttachment(pathLabel, 3);
		changePathData.right = new FormAttachment(100, 0);
		changePathButton.setLayoutData(changePathData);

		mainMethodCheckbox = new Button(contentComposite, SWT.CHECK);
		mainMethodCheckbox.setText(resourceBundle.getString("new.file.as.main"));
		FormData mainMethodData = new FormData();
		mainMethodData.top = new FormAttachment(changePathButton, 6);
		mainMethodData.left = new FormAttachment(0, 0);
		mainMethodCheckbox.setLayoutData(mainMethodData);

		// Stays disabled until the first successful validateInput.
		okButton = new Button(buttonComposite, SWT.PUSH);
		okButton.setEnabled(false);
		cancelButton = new Button(buttonComposite, SWT.PUSH);

		GridLayout buttonLayout = new GridLayout(2, true);
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonLayout);
		FormData buttonCompositeData = new FormData();
		buttonCompositeData.right = new FormAttachment(100, 0);
		buttonCompositeData.bottom = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(buttonCompositeData);

		// One listener serves the combo, the three buttons and the checkbox, dispatching on the
		// event source.
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@SuppressWarnings("synthetic-access")
            public void widgetSelected(SelectionEvent e) {

				Object source = e.getSource();
				if (source == NewJavaFileDialog.this.pathCombo) {
					// The existence check depends on the source root, so a new selection
					// revalidates.
					sourceDirectory = (File) pathCombo.getData(pathCombo.getText());
					validateInput();
				} else if (source == NewJavaFileDialog.this.okButton) {
					confirm();
				} else if (source == NewJavaFileDialog.this.cancelButton) {
					setReturnCode(Window.CANCEL);
					close();
				} else if (source == NewJavaFileDialog.this.changePathButton) {
					// The chooser starts at the current source root. A chosen path not yet in the
					// combo is added with its File as data, then selected and revalidated. A
					// cancelled chooser returns null and changes nothing.
					DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					directoryDialog.setFilterPath(sourceDirectory.getAbsolutePath());
					directoryDialog.setMessage(resourceBundle.getString("dialog.main.path.info"));
					String result = directoryDialog.open();
					if (result != null) {
						sourceDirectory = new File(result);
						String path = sourceDirectory.getAbsolutePath();
						if (pathCombo.indexOf(path) < 0) {
							pathCombo.add(path);
							pathCombo.setData(path, sourceDirectory);
						}
						pathCombo.select(pathCombo.indexOf(path));
						validateInput();
					}
				} else if (source == NewJavaFileDialog.this.mainMethodCheckbox) {
					mainMethod = mainMethodCheckbox.getSelection();
				}
			}
		};

		pathCombo.addSelectionListener(selectionListener);
		okButton.setText(resourceBundle.getString("ok"));
		okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton.addSelectionListener(selectionListener);
		cancelButton.setText(resourceBundle.getString("cancel"));
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(selectionListener);
		changePathButton.addSelectionListener(selectionListener);
		mainMethodCheckbox.addSelectionListener(selectionListener);

		classNameText.forceFocus();
		return parent;
	}

	
	
	//calculates the full path to the package directory
	private File resolvePackageDir(String packageName) {

		File packageDirectory;

		// Dots become path separators under sourceDirectory, so package a.b under /p/src resolves
		// to /p/src/a/b; an empty package resolves to sourceDirectory itself.
		if (packageName.length() > 0) {
			packageDirectory = new File(sourceDirectory, packageName.replace('.', File.separatorChar));
		} else {
			packageDirectory = sourceDirectory;
		}

		return packageDirectory;
	}

	
	
	private void showError(String text) {

		errorLabel.setImage(this.errorIcon);
		errorLabel.setText(text);
		errorLabel.setVisible(true);
	}

	
	
	/**
	 * Shares the label with showError, but a warning does not make validation fail.
	 */
	private void showWarning(String text) {

		errorLabel.setImage(this.warningIcon);
		errorLabel.setText(text);
		errorLabel.setVisible(true);
	}

	
	
	private void validateInput() {

		// Hiding the label first drops any stale message; a later showError or showWarning makes
		// it visible again.
		final String packageText = this.packageText.getText();
		final String classText = this.classNameText.getText();
		boolean isValid = true;
		errorLabel.setVisible(false);

		// The && short-circuits, so the class name is not checked while the package is invalid. A
		// package warning can still be replaced by a class-name error.
		if (validatePackage(packageText) && validateClassName(classText)) {
			File packageDir = resolvePackageDir(packageText);
			File file = new File(packageDir, classText + javaExtension());

			// An existing file of that name disables OK, so the dialog never accepts a name whose
			// file exists at validation time.
			if (!file.exists()) {
				this.className = classText;
				this.packageName = packageText;
			} else {
				isValid = false;
				showError(resourceBundle.getString("error.class.exists"));
			}
		} else {
			isValid = false;
		}

		// On failure, both stored names are cleared along with disabling OK.
		if (!isValid) {
			this.okButton.setEnabled(false);
			this.className = null;
			this.packageName = "";
		} else {
			this.okButton.setEnabled(true);
		}
	}

	
	
	private boolean validatePackage(String packageText) {

		StringTokenizer tokenizer;
		String puffer;

		// Null or empty input means the default package and passes without a message.
		if (packageText != null) {
			if (packageText.length() != 0) {

				// Rejecting a leading or trailing dot and any ".." guarantees every token below is
				// non-empty, which makes charAt(0) safe; for example, a..b fails here.
				if (!packageText.startsWith(".") && !packageText.endsWith(".")) {
					if (packageText.indexOf("..") < 0) {
						tokenizer = new StringTokenizer(packageText, ".");
						while (tokenizer.hasMoreTokens()) {
							puffer = tokenizer.nextToken();
							// binarySearch relies on JAVA_KEYWORDS staying in ascending order; a
							// token such as int in x.int is refused as a keyword.
							if (Arrays.binarySearch(this.JAVA_KEYWORDS, puffer) < 0) {
								if (Character.isJavaIdentifierStart(puffer.charAt(0))) {
									for (int i = 1; i < puffer.length(); i++) {
										if (!Character.isJavaIdentifierPart(puffer.charAt(i))) {
											showError(resourceBundle.getString("error.invalid.package"));
											return false;
										}
									}
								} else {
									showError(resourceBundle.getString("error.invalid.package"));
									return false;
								}
							} else {
								showError(resourceBundle.getString("error.keyword.in.package"));
								return false;
							}
						}

						// Uppercase letters only raise a warning; Foo.bar still validates and OK
						// is enabled.
						if (!packageText.toLowerCase().equals(packageText)) {
							showWarning(resourceBundle.getString("error.no.uppercase.letters"));
							return true;
						}
						return true;
					}
				}
				showError(resourceBundle.getString("error.invalid.package"));
				return false;
			}
			return true;
		}
		return true;
	}

	
	
	private boolean validateClassName(String classText) {

		// Null or empty text falls through to the missing-name error.
		if (classText != null) {
			if (classText.length() > 0) {

				// A keyword, a bad first character as in 2D, or a later non-identifier character
				// each produce their own error message.
				if (Arrays.binarySearch(this.JAVA_KEYWORDS, classText) < 0) {
					if (Character.isJavaIdentifierStart(classText.charAt(0))) {
						for (int i = 1; i < classText.length(); i++) {
							if (!Character.isJavaIdentifierPart(classText.charAt(i))) {
								showError(resourceBundle.getString("error.invalid.class.name"));
								return false;
							}
						}
						return true;
					}
					showError(resourceBundle.getString("error.invalid.class.name"));
					return false;
				}
				showError(resourceBundle.getString("error.keyword.as.class"));
				return false;
			}
		}
		showError(resourceBundle.getString("error.no.class.name"));
		return false;
	}

	
	
	/**
	 * Also reached from the Return key handlers; open() in createFile then returns Window.OK.
	 */
	public void confirm() {

		this.setReturnCode(Window.OK);
		this.close();
	}
}
