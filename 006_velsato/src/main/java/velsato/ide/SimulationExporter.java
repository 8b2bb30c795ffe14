/*
 * Builds the simulation archive for a project and writes it to the project's sim folder.
 * buildSimulationFile first offers to save unsaved editors, then checks for a classes layer, a
 * profile and compile errors. When no main class is set it asks the user for one on the display
 * thread. It then runs an optional check link with the "upload" parameters and a simulator link,
 * and writes the first result to disk. User cancellation and missing prerequisites yield null,
 * while compile errors and link or I/O failures surface as ErrorCodeException.
 */
package velsato.ide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.widgets.dialogs.MainClassSelector;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.plugin.editor.IEditor;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.JavaProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class SimulationExporter {

	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm");

	/**
	 * Written from inside the syncExec runnable, so the choice made on the display thread can
	 * reach the calling thread.
	 */
	public boolean mainClassSelected;

	/**
	 * True when the project itself changed or any open editor holds modified content; a null
	 * project counts as unchanged.
	 */
	private static boolean hasUnsavedChanges(Project project,
			INavigatorManager m) {
		boolean ret = false;
		if (project != null) {
			if (project.hasChanged()) {
				ret = true;
			} else {
				List editors = m.getOpenEditors(project);
				for (Iterator i = editors.iterator(); i.hasNext();) {
					IEditor ed = (IEditor) i.next();
					if (ed.getContent() != null
							&& m.isModified(ed.getContent(), project)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	public File buildSimulationFile(Project project, INavigatorManager m)
			throws ErrorCodeException {
		if (m != null) {
			if (hasUnsavedChanges(project, m)) {
				// ask user if we should save it first
				int ret = m.showMessage(
						bundle.getString("ask.project.save.all.simulation"),
						SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_QUESTION);
				switch (ret) {
				case SWT.YES:
					List editors = m.getOpenEditors(project);
					for (Iterator i = editors.iterator(); i.hasNext();) {
						IEditor ed = (IEditor) i.next();
						ed.save();
					}
					if (project.hasChanged()) {
						m.saveProject(project);
					}
					// Waits, polling every 100 ms, until the build set off by saving ends, so
					// linking sees fresh classes; interrupts are swallowed and the wait goes on.
					while (project.getBuilder().isBuilding(project))
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
						}
					break;
				case SWT.NO:
					break;
				case SWT.CANCEL:
					return null;
				default:
					break;
				}
			}
		}
		ArchiveProjectLayer ap = (ArchiveProjectLayer) project
				.getProjectLayer(ArchiveProjectLayer.class);
		ClassesProjectLayer cp = (ClassesProjectLayer) project
				.getProjectLayer(ClassesProjectLayer.class);
		JavaProjectLayer jp = (JavaProjectLayer) project
				.getProjectLayer(JavaProjectLayer.class);
		if (cp == null) {
			return null;
		}
		// A backup archive layer skips the whole build and leads to the final null return.
		if (ap == null || !ap.isBackup()) {
			Profile p = project.getProfile();
			if (p == null || p instanceof NullProfile) {
				return null;
			}
			// Any CompileProblem reported by the Java layer aborts with an error code before any
			// main-class prompt or linking.
			if (jp != null
					&& jp.hasProblems((File) null, 1,
							CompileProblem.class)) {
				throw new ErrorCodeException(
						bundle.getString("error.compile.errors"),
						1);
			}
			// Set before the prompt so that only an explicit refusal from the selector clears it.
			mainClassSelected = true;
			if (cp.getMainClass() == null) {
				// select main class
				Display d = Display.getDefault();
				// The selector dialog must run on the SWT display thread; syncExec blocks the
				// caller until it returns.
				if (Thread.currentThread() != d.getThread()) {
					d.syncExec(new Runnable() {
						public void run() {
							if (!MainClassSelector.selectMainClass(project)) {
								mainClassSelected = false;
							}
						}
					});
				} else {
					if (!MainClassSelector.selectMainClass(project)) {
						mainClassSelected = false;
					}
				}
				if (!mainClassSelected) {
					return null;
				}
				while (ProjectBuilder.getDefaultProjectBuilder().isBuilding(
						project))
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
			}

			// Without a profile-specific type the file is named like sim/demo.jar for a project
			// called demo.
			String extension = p.getSimulationFileType();
			if (extension == null) {
				extension = "jar";
			}

			// get sim folder
			File simFolder = new File(project.getPath(), "sim");
			if (!simFolder.exists()) {
				if (!simFolder.mkdir()) {
					showError(bundle.getString("error.creating.dir") + ": "
							+ simFolder);
					return null;
				}
			}

			// put new file in simulation dir
			File file = new File(simFolder, project.getName() + "." + extension);
			// May be null when there is no virtual device or no partition, and is passed to both
			// linkers as it is.
			ProjectSession psSim = getSimulationTarget(project);
			try {
				// The check link runs unless the workspace's simulator property "check" is false;
				// only its failure matters, as its results are never read.
				if (project.getWorkspace().getProperties("simulator").getBoolean("check", true) ) {
					LinkerEntry le1 = LinkerFactory.getInstance().createLinker(
							project.getProfile().getProtocol(),
							project.getName(), project.getArchiveFilePool(),
							project.getMainClassName(),
							project.getMainClassArguments(), psSim,
							p.getLinkerOptions().getParameterList("upload"));
					le1.execute(false);
				}
				
				LinkerEntry le = LinkerFactory.getInstance().createLinker(
						project.getProfile().getProtocol(), project.getName(),
						project.getArchiveFilePool(),
						project.getMainClassName(),
						project.getMainClassArguments(), psSim,
						p.getLinkerOptions().getParameterList("simulator"));
				le.execute(false);
				ProjectSource[] results = le.getResults();
				// Only the first result is written; a link with no results falls through to the
				// null return.
				if (results.length > 0) {
					byte[] data = results[0].getData();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					return file;
				}
			} catch (NullPointerException ex) {
				throw new ErrorCodeException(bundle
						.getString("error.writing.archive"), ex);
			} catch (AbstractProjectException ex) {
				throw new ErrorCodeException(ex.getLocalizedMessage());
			} catch (LinkerException e) {
				throw new ErrorCodeException(e);
			} catch (FileNotFoundException e) {
				throw new ErrorCodeException(e);
			} catch (IOException e) {
				throw new ErrorCodeException(e);
			}
		}
		return null;
	}

	/**
	 * Returns the first partition of the virtual device's file system, or null without a usable
	 * profile, device or partition.
	 */
	private static ProjectSession getSimulationTarget(Project project) {
		Profile p = project.getProfile();
		if (p == null || p instanceof NullProfile) {
			return null;
		}
		Device vd = DeviceFinder.createVirtualDevice(p);
		if (vd == null) {
			return null;
		}
		FileSystem fs = (FileSystem) vd.getService(FileSystem.class);
		List list = fs.getPartitions(ProjectSession.supportedTypes);
		return list.isEmpty() ? null : (ProjectSession) list.get(0);
	}

	/**
	 * A null message shows nothing; from another thread the box is opened through syncExec, so the
	 * caller waits until the dialog closes.
	 */
	private void showError(final String message) {
		if (message == null) {
			return;
		}
		final Display d = Display.getDefault();
		if (d.getThread() != Thread.currentThread()) {
			d.syncExec(new Runnable() {
				public void run() {
					MessageBox mb = new MessageBox(d.getActiveShell(),
							SWT.ICON_ERROR);
					mb.setText(getBundle().getString("headline.error"));
					mb.setMessage(message);
					mb.open();
				}
			});
		} else {
			MessageBox mb = new MessageBox(d.getActiveShell(), SWT.ICON_ERROR);
			mb.setText(bundle.getString("headline.error"));
			mb.setMessage(message);
			mb.open();
		}
	}

	public static ResourceBundle getBundle() {
		return bundle;
	}

}
