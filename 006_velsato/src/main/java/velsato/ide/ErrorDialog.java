/*
 * Modal dialog that takes a decimal number and a hexadecimal number, builds a DebugTarget from
 * them and reports the source location it finds. InputListener validates both fields on each
 * change and enables the calculate button, or runs calculate on Enter, only when both parse.
 * calculate either opens the matching Java source in an editor, marks the line and closes, or
 * shows the formatted location or an error in the message label through showMessage. The two icons
 * are owned by the dialog and disposed with its shell.
 */
package velsato.ide;

import velsato.editor.JavaFileContent;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.AbstractRuntimeProblem;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.plugin.compiler.ProblemLineNumber;
import velsato.util.plugin.editor.IEditor;
import velsato.util.profile.Profile;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ErrorDialog extends Window {
	private static final ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");
	private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.dialogs");
	private Image debugIcon = imageLoader.getImage("debug.gif");
	private Image errorIcon = imageLoader.getImage("error_icon.gif");
	private Button closeButton;
	private Button calculateButton;
	private Text decimalInput;
	private Text hexInput;
	private CLabel messageLabel;
	private int decimalValue;
	private int hexValue;
	/**
	 * Validity flags start as empty decimal allowed and hex required, matching the rules in
	 * InputListener.
	 */
	private boolean decimalValid = true;
	private boolean hexValid = false;
	private Project project;
	private INavigatorManager navigatorManager;

	public ErrorDialog(Shell parentShell,
					   Project project,
					   INavigatorManager navigatorManager) {
		super(parentShell);
		this.project = project;
		this.navigatorManager = navigatorManager;
		setBlockOnOpen(true);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
		// create() builds the widgets through createContents, so the shell and text fields exist
		// before the lines below use them.
		this.create();
		this.getShell().setText(resources.getString("dialog.error.title"));
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				debugIcon.dispose();
				errorIcon.dispose();
			}
		});
		initializeBounds();
		// initializeBounds runs while the fields still hold their creation text; clearing them
		// afterwards fires modifyText, leaving decimal valid with value -1 and hex invalid.
		decimalInput.setText("");
		hexInput.setText("");
	}

	public Control createContents(Composite parent) {
		GridLayout gl = new GridLayout();
		gl.marginWidth = 12;
		gl.marginHeight = 6;
		parent.setLayout(gl);
		Composite information = new Composite(parent, SWT.NULL);
		information.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
											   GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL |
											   GridData.VERTICAL_ALIGN_FILL));
		GridLayout gl2 = new GridLayout();
		gl2.marginWidth = 0;
		gl2.marginHeight = 6;
		information.setLayout(gl2);
		Composite buttons = new Composite(parent, SWT.FLAT);
		Group editText = new Group(information, SWT.SHADOW_IN);
		editText.setText(resources.getString("dialog.value.input"));
		editText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
											GridData.GRAB_HORIZONTAL));
		editText.setLayout(new GridLayout(1, false));
		Composite editTextSub = new Composite(editText, SWT.NULL);
		GridLayout rl2 = new GridLayout(5, false);
		rl2.marginWidth = 6;
		rl2.marginHeight = 6;
		editTextSub.setLayout(rl2);
		editTextSub.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		Label err1 = new Label(editTextSub, SWT.NULL);
		err1.setText(resources.getString("dialog.error.number"));
		InputListener inputListener = new InputListener();
		decimalInput = new Text(editTextSub, SWT.SINGLE | SWT.BORDER);
		decimalInput.setText("XXXXXX");
		decimalInput.addModifyListener(inputListener);
		decimalInput.addKeyListener(inputListener);
		GridData gd = new GridData();
		gd.widthHint = 30;
		decimalInput.setLayoutData(gd);
		Label err2 = new Label(editTextSub, SWT.NULL);
		err2.setText(resources.getString("dialog.jpc.number"));
		hexInput = new Text(editTextSub, SWT.SINGLE | SWT.BORDER);
		hexInput.setText("XXXXXX");
		hexInput.addModifyListener(inputListener);
		hexInput.addKeyListener(inputListener);
		GridData gd2 = new GridData();
		gd2.widthHint = 70;
		hexInput.setLayoutData(gd2);
		calculateButton = new Button(editTextSub, SWT.PUSH);
		calculateButton.setText(resources.getString("dialog.calculate"));
		calculateButton.setEnabled(false);
		calculateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				calculate();
			}
		});
		messageLabel = new CLabel(information, SWT.SHADOW_IN);
		messageLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		messageLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
												GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL |
												GridData.VERTICAL_ALIGN_FILL));
		// The label stays hidden until showMessage has text to display.
		messageLabel.setVisible(false);
		SelectionAdapter buttonListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Object component = event.getSource();
				// Only the close button is attached to this listener.
				if (component == closeButton) { // close panel
					close();
				}
			}
		};
		closeButton = new Button(buttons, SWT.PUSH);
		GridLayout rl = new GridLayout(1, true);
		rl.marginWidth = 0;
		rl.marginHeight = 0;
		buttons.setLayout(rl);
		buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		closeButton.setText(resources.getString("close"));
		closeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
											   GridData.GRAB_HORIZONTAL));
		closeButton.addSelectionListener(buttonListener);
		return parent;
	}

	/**
	 * Returns null for a null profile, when no virtual device can be created or when it has no
	 * file-system entry of a supported type; otherwise the first such entry.
	 */
	private static IProjectEntry findDescriptor(Profile profile) {
		if (profile == null) return null;
		Device vmd = DeviceFinder.createVirtualDevice(profile);
		if (vmd == null) {
			return null;
		}
		List<IProjectEntry> result =
				vmd.getService(FileSystem.class).getPartitions(ProjectSession.supportedTypes);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Does nothing unless both inputs are valid. Every path that returns early resets the active
	 * shell's cursor and disposes the wait cursor.
	 */
	private void calculate() {
		showMessage(null, false);
		Display display = Display.getDefault();
		Shell dialog = display.getActiveShell();
		if (decimalValid & hexValid) {
			final Cursor oldCursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
			dialog.setCursor(oldCursor);
			final DebugTarget debugTarget;
			try {
				debugTarget =
						new DebugTarget(project, LinkerFactory.getInstance(), findDescriptor(project.getProfile()),
										hexValue, decimalValue);
			} catch (DebuggerException t) {
				dialog.setCursor(null);
				oldCursor.dispose();
				showMessage(t.getMessage(), false);
				return;
			}
			SourceLocation debugInfo;
			try {
				debugInfo = debugTarget.getErrorInfo();
			} catch (Exception t) {
				dialog.setCursor(null);
				oldCursor.dispose();
				// Falls back to toString when the exception carries no message, so the label is
				// never given null.
				String message = t.getMessage();
				if (message == null) {
					message = t.toString();
					showMessage(message, false);
				} else {
					showMessage(message, false);
				}
				return;
			}
			if (debugInfo != null) {
				final int line = debugInfo.getLine();
				String file = debugInfo.getFileName();
				// Converts the internal class name to a dotted one and cuts it at the first '$',
				// e.g. "a/b/Outer$Inner" becomes "a.b.Outer". A '$' at index 0 is kept.
				String className = debugInfo.getClassName().replace('/', '.');
				int innerClassIndex = className.indexOf("$");
				if (innerClassIndex > 0)
					className = className.substring(0, innerClassIndex);
				if (project.hasProjectLayer("java")) {
					JavaProjectLayer javaLayer =
							(JavaProjectLayer) project.getProjectLayer("java");
					IProperties workspace =
							project.getWorkspace().getProperties(javaLayer.getDomain().toLowerCase());
					IEditableContent[] src =
							javaLayer.getEditableContents();
					// Searches the Java layer for a source whose file name matches and which
					// contains the class; only JavaFileContent entries qualify.
					for (int i = 0; i < src.length; i++) {
						if ((src[i] instanceof JavaFileContent) &&
								((JavaFileContent) src[i]).getFile().getName().equals(file) &&
								((JavaFileContent) src[i]).containsClass(className)) {
							String dump =
									DebugTarget.formatTemplate(debugInfo,
															   resources.getString("error.dump2"));
							File selected = ((JavaFileContent) src[i]).getFile();
							// The dialog is hidden while the editor opens and shown again if no
							// editor comes back.
							getShell().setVisible(false);
							String relProjectPath =
									FileUtils.getRelativeDirectory(new File(project.getPath()),
																   selected);
							// Editor properties are keyed by the project-relative path with
							// forward slashes, e.g. "src\\A.java" becomes "src/A.java".
							String filePath = new File(relProjectPath,
											selected.getName()).getPath().replace('\\', '/');
							IProperties props =
									workspace.getProperties("editors").getProperties(filePath, null);
							final IEditor editor =
									navigatorManager.openEditor(src[i],
																null,
																project,
																props,
																"java");
							dialog.setCursor(null);
							oldCursor.dispose();
							// On success the dialog closes and the editor gets one runtime problem
							// carrying the formatted text at the reported line.
							if (editor != null) {
								close();
								final String dumpText = dump;
								List<IProblem> problems = new ArrayList<IProblem>();
								problems.add(
										new AbstractRuntimeProblem() {
											public String getMessage() {
												return dumpText;
											}

											public IProblemPosition getPosition() {
												return new ProblemLineNumber(line);
											}

											public int getType() {
												return 1;
											}

											@Override
											public boolean equals(Object o) {
												if (o == this) return true;
												if (o instanceof IProblem) {
													IProblem otherProblem = (IProblem) o;
													boolean equals = (this.getType() == otherProblem.getType() &&
															dumpText.equals(otherProblem.getMessage()));
													// Two problems are equal when they have the same
													// type and message and, if this position is not
													// null, equal positions.
													if (this.getPosition() == null)
														return equals;
													if (this.getPosition().equals(otherProblem.getPosition()) && equals)
														return true;
												}
												return false;
											}
										}
								);
								editor.addProblemList(problems);
								return;
							}
							getShell().setVisible(true);
						}
					}
				}
				// Reached when no editor opened: the location is shown in the label with the
				// isError flag set.
				String dump = resources.getString("error.dump");
				String errorMessage = DebugTarget.formatTemplate(debugInfo, dump);
				showMessage(errorMessage, true);
			} else {
				// A null location from the target gets its own resource message.
				showMessage(resources.getString("error.cannot.be.allocated"), false);
			}
			dialog.setCursor(null);
			oldCursor.dispose();
		}
	}

	/**
	 * A null text hides and clears the label. Otherwise it shows the text with an icon and grows
	 * the shell to at least its preferred size, never shrinking it.
	 */
	private void showMessage(String s, boolean isError) {
		if (s == null) {
			messageLabel.setVisible(false);
			messageLabel.setText("");
			messageLabel.setImage(null);
		} else {
			messageLabel.setText(s);
			// isError true selects debugIcon and false selects errorIcon.
			if (isError)
				messageLabel.setImage(debugIcon);
			else
				messageLabel.setImage(errorIcon);
			messageLabel.setVisible(true);
			messageLabel.layout(true);
			Shell ic = getShell();
			Point size = ic.computeSize(-1, -1);
			Point oldSize = ic.getSize();
			ic.setSize(Math.max(size.x, oldSize.x), Math.max(size.y, oldSize.y));
		}
	}

	/**
	 * Serves both text fields: modifyText keeps the parsed values and flags current, and
	 * keyPressed lets Enter trigger calculate.
	 */
	final class InputListener extends KeyAdapter implements ModifyListener {

		public void modifyText(ModifyEvent e) {
			Object widget = e.getSource();
			if (widget == decimalInput) {
				String value = decimalInput.getText();
				try {
					decimalValue = Integer.parseInt(value);
					decimalValid = true;
				}
				catch (NumberFormatException t) {
					// An empty decimal field counts as valid with value -1, so only the hex field
					// is required; e.g. "" and "1F" give -1 and 31 with the button enabled.
					decimalValid = (value.length() == 0);
					decimalValue = -1;
				}
			}
			else if (widget == hexInput) {
				try {
					// Parsed in base 16, so "ff" gives 255; an empty or non-hex text sets hex
					// invalid.
					hexValue = Integer.parseInt(hexInput.getText(), 16);
					hexValid = true;
				}
				catch (NumberFormatException t) {
					hexValid = false;
					hexValue = -1;
				}
			}
			// The button state is recomputed after every change to either field.
			calculateButton.setEnabled(decimalValid & hexValid);
		}

		public void keyPressed(KeyEvent e) {
			// Enter repeats the button's check, so invalid input never reaches calculate.
			if (e.keyCode == '\r') {
				if (decimalValid & hexValid)
					calculate();
			}
		}
	}
}
