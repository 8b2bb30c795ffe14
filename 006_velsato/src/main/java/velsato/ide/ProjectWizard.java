/*
 * Creates a new project from a chosen template in a JFace wizard, then on finish creates its
 * folders and offers to import existing files. addPages builds the four pages; setTemplate needs
 * those pages to exist, because it dereferences them. setTemplate builds a Project wired with
 * default compiler, archive and builder factories and rebuilds the pages vector, whose order
 * drives getNextPage and getPreviousPage. performFinish creates the project directory, records the
 * choices in properties when set, and passes folders or collected files to the first visible
 * project layer. The project field is the result read after the dialog, and performCancel clears
 * it.
 */
package velsato.ide;

import velsato.editor.FormatInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.plugin.compiler.CompilerFactory;
import velsato.util.plugin.linker.ArchiveFileLoaderFactory;
import velsato.util.plugin.linker.ArchiveFilePoolFactory;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;
import velsato.util.project.ProjectException;
import velsato.util.project.Template;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public final class ProjectWizard extends Wizard {

	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs.wizard");

	public Project project;

	/**
	 * Filled by setImportFiles with a new Vector, so later changes to the caller's list do not
	 * reach it.
	 */
	public List importFiles;

	private Template template;

	/**
	 * Optional store for the last choices; when null, performFinish records nothing.
	 */
	public IProperties properties;

	public TemplateWizardPage templatePage;

	public ProjectWizardPage profilePage;

	public DeviceSelectionPage layerPage;

	public LibraryPage userLibraryPage;

	/**
	 * Pages in navigation order, rebuilt by setTemplate and walked by getNextPage and
	 * getPreviousPage, so a page left out of it is skipped, for example layerPage when the
	 * template has its own profile.
	 */
	public Vector pages = new Vector();

	public final void setImportFiles(List importFiles) {
		this.importFiles = new Vector(importFiles);
	}

	private void createPages() {
		templatePage = new TemplateWizardPage();
		profilePage = new ProjectWizardPage();
		layerPage = new DeviceSelectionPage();
		userLibraryPage = new LibraryPage(true);
	}

	public final void addPages() {
		createPages();
		addPage(templatePage);
		addPage(profilePage);
		addPage(layerPage);
		addPage(userLibraryPage);
	}

	/**
	 * Passing the same non-null template again returns early and keeps the current Project and
	 * page state; passing null clears the project and gives every page a null project.
	 */
	public final void setTemplate(Template template) {
		if (template != null && this.template == template) {
			return;
		}
		this.template = template;
		project = template != null ? new Project(template) : null;
		if (project != null) {
			project.setCompilerFactory(CompilerFactory.getDefaultInstance());
			project.setArchiveFileLoader(ArchiveFileLoaderFactory.getNewArchiveFileLoader(null));
			project.setArchiveFilePool(ArchiveFilePoolFactory.getNewArchiveFilePool(null));
			project.setBuilder(ProjectBuilder.getDefaultProjectBuilder());
		}
		profilePage.setProject(project);
		pages.clear();
		pages.add(templatePage);
		pages.add(profilePage);
		userLibraryPage.project = project;
		// A template with a real profile gives the device page no project and leaves it out, so
		// pages becomes template, profile, library; with no profile or a NullProfile the device
		// page sits before the library page.
		if (template != null && (template.getProfile() != null) && !(template.getProfile() instanceof NullProfile)) {
			layerPage.setProject((Project) null);
		} else {
			layerPage.setProject(project);
			pages.add(layerPage);
		}
		// The library page stays in the sequence in both cases; only its libraries are switched on
		// or off.
		if (template != null && template.supportsUserLibraries()) {
			userLibraryPage.setLibrariesEnabled(true);
		} else {
			userLibraryPage.setLibrariesEnabled(false);
		}
		pages.add(userLibraryPage);
	}

	@Override
	public final boolean canFinish() {
		// Finish is enabled only when the project has a profile, a file and project info, and
		// never while the template page is showing, so the user must move past it first.
		if (project != null) {
			if (project.getProfile() != null) {
				if (project.getFile() != null) {
					if (project.getProjectInfo() != null) {
						if (getContainer().getCurrentPage() != templatePage) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public final boolean performFinish() {
		// Returns true whenever a project exists, whatever the mkdirs results or import outcome;
		// with no project it returns false and the wizard stays open.
		if (project != null) {
			userLibraryPage.saveSelectedLibraries();
			File file;
			if (!(file = new File(project.getDirectory())).exists()) {
				file.mkdirs();
			}
			if (properties != null) {
				properties.put("project.new.template", template.getName());
				// Records the folder that contains the project directory, not the directory
				// itself.
				properties.put("project.new.path", file.getParent());
				properties.put("project.new.profile", project.getProfile().getProfileIdentifier().toString());
			}
			List list = project.listVisibleProjectLayers();
			Object collection = null;
			Object collection2 = null;
			// Only the first visible layer receives folders or files; with no visible layer
			// nothing is created beyond the project directory.
			if (!list.isEmpty()) {
				AbstractProjectLayer layer = (AbstractProjectLayer) list.get(0);
				File rscFolder = new File(file, "rsc");
				String srcFolderName;
				// The layer may name its own source folder, and a null name falls back to src,
				// while resources go to rsc in every case.
				if ((srcFolderName = layer.getDefaultDirectory()) == null) {
					srcFolderName = "src";
				}
				File srcFolder = new File(file, srcFolderName);
				// Layers that accept directories are given the src and rsc folders themselves,
				// created if absent, under a wait cursor that is reset afterwards.
				if (layer.supportsDirectories()) {
					getShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
					if (!rscFolder.exists()) {
						rscFolder.mkdirs();
					}
					if (!srcFolder.exists()) {
						srcFolder.mkdirs();
					}
					List fileLocations;
					(fileLocations = new ArrayList()).add(srcFolder);
					fileLocations.add(rscFolder);
					try {
						layer.addFiles(fileLocations);
					} catch (ProjectException ex) {
					}
					getShell().setCursor((Cursor) null);
				} else {
					// Otherwise existing files are imported: each format suffix becomes a pattern
					// such as *.java, and a null format list leaves extensions null, which makes
					// collectFiles accept every file.
					List extensions2 = layer.getSupportedFileFormats();
					List extensions = null;
					if (extensions2 != null) {
						extensions = new ArrayList();
						for (Iterator iterator = extensions2.iterator(); iterator.hasNext();) {
							FormatInfo format;
							if ((format = (FormatInfo) iterator.next()) != null) {
								extensions.add("*." + format.getSuffix());
							}
						}
					}
					// Source files are searched in all subfolders, resources only at the top of
					// rsc and filtered by the profile's format patterns; each result is null when
					// its folder is not a directory.
					List candidates = collectFiles(srcFolder, extensions, true);
					List candidates2 = collectFiles(rscFolder, project.getProfile().getFormatFilters(), false);
					if ((candidates != null && !candidates.isEmpty()) || (candidates2 != null && !candidates2.isEmpty())) {
						if (!list.isEmpty()) {
							MessageDialog dialog;
							(dialog = new MessageDialog(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText(bundle.getString("headline.question"));
							dialog.setMessage(bundle.getString("dialog.project.wizard.start.import.all.files"));
							// Files are added only on a yes answer, and each non-empty list goes
							// to the layer in its own addFiles call.
							if (dialog.open() == SWT.YES) {
								getShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
								layer = (AbstractProjectLayer) list.get(0);
								if (candidates != null && !candidates.isEmpty()) {
									try {
										layer.addFiles(candidates);
									} catch (ProjectException ex) {
									}
								}
								if (candidates2 != null && !candidates2.isEmpty()) {
									try {
										layer.addFiles(candidates2);
									} catch (ProjectException ex) {
									}
								}
								getShell().setCursor((Cursor) null);
							}
						}
					}
				}
			}
		}
		if (project != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when folder is not a directory, otherwise a list of files whose names match
	 * extensions case-insensitively, with a null list matching all files. With recurse, the filter
	 * rejects each subdirectory but adds that subdirectory's matches to the list while listFiles
	 * runs, so those come before the folder's own files.
	 */
	private List collectFiles(File folder, final List extensions, final boolean recurse) {
		if (folder.isDirectory()) {
			List collection = new ArrayList();
			File[] files;
			if ((files = folder.listFiles(new FileFilter() {

				public final boolean accept(File file) {
					if (file.isFile()) {
						if (extensions != null) {
							String filename = file.getName();
							for (int i = 0; i < extensions.size(); ++i) {
								// Example: *.java becomes .*\.java after escaping dots and
								// widening stars, so Main.JAVA matches through the lowercase
								// comparison, while a pattern without a star must match the whole
								// name.
								String extension = ((String) extensions.get(i)).toLowerCase();
								// turn the wildcard pattern into a regular expression
								String tokenizer = extension.replaceAll("\\.", "\\\\.");
								tokenizer = tokenizer.replaceAll("\\*", ".*");
								if (filename.toLowerCase().matches(tokenizer)) {
									return true;
								}
							}
							return false;
						}
						return true;
					}
					List results;
					if (recurse && (results = collectFiles(file, extensions, true)) != null) {
						collection.addAll(results);
					}
					return false;
				}
			})) != null) {
				// listFiles gives null on an I/O error, and then the list holds only files
				// gathered from subfolders.
				collection.addAll(Arrays.asList(files));
			}
			return collection;
		}
		return null;
	}

	@Override
	public final boolean performCancel() {
		// Clearing project lets the caller tell a cancelled dialog from a finished one.
		project = null;
		return super.performCancel();
	}

	public final IWizardPage getNextPage(IWizardPage page) {
		int index;
		// A page not in the vector (index -1) or the last page has no successor; with pages
		// template, profile, library, the page after profile is library.
		if ((index = pages.indexOf(page)) != pages.size() - 1 && index != -1) {
			return (IWizardPage) pages.get(index + 1);
		}
		return null;
	}

	public final IWizardPage getPreviousPage(IWizardPage page) {
		int index;
		// Mirrors getNextPage: the first page or an unknown page has no predecessor.
		if ((index = pages.indexOf(page)) != 0 && index != -1) {
			return (IWizardPage) pages.get(index - 1);
		}
		return null;
	}

	/**
	 * Static access to the private collectFiles, with the same null results and recursion rules.
	 */
	public static List collectFilesFrom(ProjectWizard wizard, File folder, List extensions, boolean recurse) {
		return wizard.collectFiles(folder, extensions, recurse);
	}
}
