package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.component.Component;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.NetlistMapper;
import velsato.util.domain.netlist.NetlistToComponentConverter;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.container.ZipContainer;
import velsato.util.library.entry.Entry;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.project.ProjectInfo;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.UnmarshallingContextFactory;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;

/**
 * Exports a netlist project as a component into a library file, using a file page, a details page
 * and a preview page.
 */
public final class ExportLibraryWizard extends Wizard
{
	/**
	 * Resource bundle providing the localized plugin resources.
	 */
	private final static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard");
	
	/**
	 * The image loader of the export library wizard.
	 */
	private final static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.comm.dialogs.library.wizard");

	/**
	 * Reference to the model wrapper for this wizard.
	 */
	private Project project;

	/**
	 * The properties of this wizard.
	 */
	public IProperties properties;
	
	/**
	 * The file selection page of this wizard.
	 */
	private ExportFilePage libraryFilePage;
	
	/**
	 * The library entry details page of this wizard.
	 */
	private ProjectInfoPage libraryDetailsPage;
	
	/**
	 * The exported library file.
	 */
	private File libraryFile;

	/**
	 * The viewer for preview of library.
	 */
	private LibraryPreviewPage previewPage;
	
	/**
	 * Constructs a new export library wizard.
	 * 
	 * @param project
	 *            The model wrapper which contains the project to export.
	 * @throws Exception If the project is not a netlist project.
	 */
	public ExportLibraryWizard(Project project)
	throws Exception {
		super();
		this.project = project;

 		setDefaultPageImageDescriptor(imageLoader.getImageDescriptor("export_lib.gif")); //$NON-NLS-1$
		setWindowTitle(resourceBundle.getString("menu.export.lib")); //$NON-NLS-1$
		
		
		// Ensure that this is a netlist project
		AbstractProjectLayer layer = this.project.getProjectLayer("netlist"); //$NON-NLS-1$
		// Fails at construction so the wizard never opens for a project without a netlist layer.
		if (layer == null) {
			throw new Exception(ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard").getString("error.wrong.project.type"));  //$NON-NLS-1$//$NON-NLS-2$
		}
	}
	
	public final void addPages() {
		libraryFilePage = new ExportFilePage(project);
		libraryDetailsPage = new ProjectInfoPage();
		// The page edits a copy, so the project's own info stays as it is.
		ProjectInfo info = new ProjectInfo();
		info.copyInto(project.getProjectInfo());
		libraryDetailsPage.setProjectInfo(info);
		previewPage = new LibraryPreviewPage();
		
		addPage(libraryFilePage);
		addPage(libraryDetailsPage);
		addPage(previewPage);
	}
	
	@Override
	public final boolean canFinish() {
		// Finish stays disabled until a library file has been set, even when every page is
		// complete.
		if (super.canFinish() && libraryFile!=null){
			return true;
		}		
		return false;
	}
	
	/**
	 * Builds the preview component without a reference prefix; the netlist layer must exist.
	 */
	private void updatePreview(){
		AbstractProjectLayer layer = project.getProjectLayer("netlist"); //$NON-NLS-1$
		IEditableContent[] refContents = layer.getEditableContents();
		NetlistToComponentConverter nl2cmp = new NetlistToComponentConverter(Arrays.asList(refContents));
		Component newComp = nl2cmp.buildComponent(project, libraryDetailsPage.projectInfo.getDescriptionMap(), libraryDetailsPage.projectInfo.getTitle());
		previewPage.component = newComp;
	}
	
	public final boolean performFinish() {
		// The file history is saved even when no library file was chosen.
		libraryFilePage.saveHistory();
		if (libraryFile != null) {
			OutputStream os = null;
			OutputStream osNet = null;
			Library lib = null;
			try {
				// Ensure that this is a netlist project
				AbstractProjectLayer layer = project.getProjectLayer("netlist"); //$NON-NLS-1$
				if (layer == null) {
					throw new Exception(ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard").getString("error.wrong.project.type"));  //$NON-NLS-1$//$NON-NLS-2$
				}

				// Create a component from a list of contained netlists
				IEditableContent[] refContents = layer.getEditableContents();
				NetlistToComponentConverter nl2cmp = new NetlistToComponentConverter(Arrays.asList(refContents));
				
				lib = new Library();
				// Loads the library at the chosen path; a file that does not exist yet gets a
				// container that creates it with the first entry, and its name and description
				// come from the details page.
				if (libraryFile.exists()) {
					lib.load(libraryFile.getAbsolutePath());
				} else {
					lib.m_container = new ZipContainer(lib, libraryFile.getAbsolutePath());
				}
				
				// set library's descriptions
				if (!lib.exists()){
					lib.setName(libraryDetailsPage.projectInfo.getTitle());
					lib.setDescription(libraryDetailsPage.projectInfo.getDescriptionMap());
				}
				
				// References are prefixed with the library name and "/"; library "Lib" gives
				// "Lib/".
				nl2cmp.setRefPrefix(lib.getName()+"/"); //$NON-NLS-1$
				
				Component newComp = nl2cmp.buildComponent(project, libraryDetailsPage.projectInfo.getDescriptionMap(), libraryDetailsPage.projectInfo.getTitle());
				if (newComp == null) {
					throw new Exception(ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard").getString("error.could.not.create.component"));  //$NON-NLS-1$//$NON-NLS-2$
				}
				
				// The library is editable only while entries are being written, and is reset
				// afterwards and on failure.
				lib.setEditableFlag(true);
				
				// Add the new component to the library file
				Entry cmpEntry = lib.createLocalEntry(project.getName(), "cmp"); //$NON-NLS-1$
				os = cmpEntry.getOutputStream();

				// Write the component to the output stream
				newComp.saveToStream(os);
				os.close();
				os = null;
				
				// add references to library.
				List netlists = nl2cmp.getRefContents();
				List netlistNames = nl2cmp.getNetlists();
				
				// Netlist contents and names are read at the same index, so both lists must match
				// in length and order.
				for (int i=0; i<netlists.size(); i++){
					// A LibraryException on one netlist skips that netlist and continues with the
					// rest.
					try{
						IEditableContent refContent = (IEditableContent)netlists.get(i);
						Entry netEntry = lib.createLocalEntry(((Netlist) netlistNames.get(i)).getName(), "net"); //$NON-NLS-1$
						InputStream cmpIn = refContent.getInputStream();
						Netlist netlist;
						try {
							NetlistMapper mapper = new NetlistMapper();
							netlist = mapper.unmarshal(null, UnmarshallingContextFactory.create("jibx", cmpIn)); //$NON-NLS-1$
						} finally {
							cmpIn.close();
						}
						osNet = netEntry.getOutputStream();
						netlist.saveToStream(osNet);
					}
					catch (LibraryException e){
					}
					finally{
						if (osNet != null) {
							try {
								osNet.close();
							} catch (IOException e) {
							}
						}
					}
				}
				
				lib.setEditableFlag(false);
				lib.disconnect();
				lib = null;
			} catch (Exception e) {
				// Any failure is reported in an error dialog, and returning false keeps the wizard
				// open.
				MessageDialog messageDialog = new MessageDialog(getShell(), SWT.ICON_ERROR | SWT.OK);
				messageDialog.setText(ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.library.wizard").getString("headline.error")); //$NON-NLS-1$ //$NON-NLS-2$
				messageDialog.setMessage(e.getLocalizedMessage());
				messageDialog.open();
				lib.setEditableFlag(false);
				return false;
			}
			finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
				if (osNet != null) {
					try {
						osNet.close();
					} catch (IOException e) {
					}
				}
				if (lib != null) {
					try {
						lib.disconnect();
					} catch (Exception e) {
					}
				}
			}
		}
		// Also returns true when no library file was set, closing the wizard without exporting.
		return true;
	}

	/**
	 * Sets the exported library file for this wizard and updates the preview.
	 * 
	 * @param libraryFile The exported library file.
	 */
	public final void setLibraryFile(File libraryFile) {
		// Setting the file rebuilds the preview from the current details.
		this.libraryFile = libraryFile;
		updatePreview();
	}
}
