package velsato.ide;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.framework.widgets.HTMLViewer;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.profile.Profile;
import velsato.util.project.Template;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The wizard page to select a project template.
 */
public final class TemplateWizardPage extends WizardPage
{
    /**
     * The resource bundle entry.
     */
    private static final ResourceBundle resources =
        ResourceBundleFactory.getResourceBundle
            ("velsato.ide.project.dialogs.wizard");
    
    /**
     * An image loader to access the shared image cache.
     */
    private static final ImageLoader imageLoader =
        ImageLoaderFactory.getImageLoader
            ("velsato.ide.project.dialogs.wizard");

    /**
     * The template selection pane.
     */
    public Tree templateTree;

    /**
     * The progress bar shown while the templates are loaded.
     */
    public ProgressBar progressBar;

    /**
     * Used to manage the progress bar in a convenient way.
     */
    public SwtProgressBar templateLoader;

    /**
     * The label (holder) component for a template icon.
     */
    public CLabel iconLabel;

    /**
     * The HTML text viewer for describing a template.
     */
    public HTMLViewer descriptionView;

    /**
     * The composite in the selected template details.
     */
    private Composite detailsComposite;

    /**
     * The bold font used in this page.
     */
    public Font boldFont;

    /**
     * The collection of templates available.
     */
    public List templates;

    /** The scrollable details display for a selected template. */
    private ScrolledComposite scrollArea;

    /** The caption label of the device. */
    private CLabel deviceLabel;

    /**
     * Create the template wizard page of the project wizard.
     */
    public TemplateWizardPage ()
    {
        // The page starts incomplete; only applySelection marks it complete, once a template item
        // has been chosen.
        super ("TemplatePage", resources.getString ("project.title"), null);
        setPageComplete (false);
    }


    /**
     * Dispose of the resources of this object.
     * See Eclipse SWT resource documentation for details.
     */
    @Override
    public final void dispose ()
    {
        super.dispose ();
        // Precondition: createControl has run, because boldFont is created only there and this
        // page owns it.
        boldFont.dispose ();
    }


    /**
     * Load the templates if the page becomes visible for the first time.
     * @param visible Indicates the visibility of the page.
     */
    @Override
    public final void setVisible (boolean visible)
    {
        super.setVisible (visible);
        // The loader thread uses templateTree and templateLoader, which are both built in
        // createControl, which JFace runs before the page is shown.
        if (visible) {
            // Load the templates in a separate thread, but only once.
            if (this.templates == null) {
                new Thread ()
                {
                    public final void run ()
                    {
                        // The fetch runs on the worker thread; loadTemplates itself goes through
                        // syncExec for its one UI access.
                        templates = fetchTemplates (TemplateWizardPage.this);

                        // Initialize the tree in the UI thread.
                        Display.getDefault ().syncExec (
                            new Runnable ()
                            {
                                public final void run ()
                                {
                                    // SWT widgets may be touched only on the UI thread. syncExec
                                    // also blocks the worker until the tree is filled, so the
                                    // progress bar is closed only after the fill.
                                    fillTreeOf (TemplateWizardPage.this, templates);
                                }
                            });

                        // Close the progress bar.
                        templateLoader.close ();
                    }
                }.start ();
            }
        }
    }


    /**
     * Fill the tree of the templates wizard page.
     * @param templates The templates to insert into the tree.
     */
    private void fillTree (List templates)
    {
        // The page may be disposed before the worker finishes, and a disposed tree is left alone.
        if (this.templateTree == null || this.templateTree.isDisposed ()) {
            return;
        }

        // Erase previous items (templates).
        this.templateTree.removeAll ();

        TreeItem selection = null;
        String templateName = null;

        // Load previous settings (if any).
        IProperties prop;
        // getWizard must be a ProjectWizard. If it has no properties, no earlier choice is
        // restored and the first template stays selected.
        if ((prop = ( (ProjectWizard) getWizard ()).properties) != null) {
            templateName = prop.get ("project.new.template", null);
        }

        // Fill the tree of the template wizard page.
        Iterator iter = templates.iterator ();

        // The first template is the default selection. A template whose name equals the stored
        // project.new.template overrides it, and with duplicate names the last match wins.
        while (iter.hasNext ()) {
            Template t = (Template) iter.next ();

            TreeItem item = new TreeItem (this.templateTree, SWT.NONE);
            item.setText (t.getName ());
            // The Template is kept on the item so that selection handling can read it back through
            // getData.
            item.setData (t);

            // Select the first template.
            if (selection == null) {
                selection = item;
            }

            // Or select the last one selected in a previous session.
            if (templateName != null && templateName.equals (t.getName ())) {
                selection = item;
            }
        }

        // Select a tree item.
        if (selection != null) {
            // Setting the selection programmatically fires no selection event, so applySelection
            // is called directly to update the details and the wizard.
            this.templateTree.setSelection (new TreeItem[] { selection });
            applySelection (selection);
        }
    }

    
    /**
     * Fetch the list of templates from the template directory and return this
     * list in a vector. Only templates with a verified signature are added.
     * @return The list of templates.
     */
    private List loadTemplates () {
        // A template file is accepted only if its name matches the filter and at least one
        // registered key file has a signature file beside it that verifies the file's digest.
        String path = Directories.getPath ("template");
        List result = new Vector ();

        // Obtain all template files within the template directory.
        File directory = new File (path);
        
        // Get all public key files.
        final List keyFiles = KeyFileRegistry.getKeyFiles();
        
        // No key file, no templates.
        if (keyFiles.isEmpty()) {
        	// This runs on the worker thread, so the message is shown through syncExec. An
        	// SWTException from setMessage is ignored so that the empty list is still returned.
        	Display.getDefault().syncExec(new Runnable() {
        		public final void run() {
        			try {
            			setMessage(TemplateWizardPage.getBundle()
            					.getString("error.no.public.key.file"),
            					IMessageProvider.ERROR);
            		}
            		catch (SWTException e) {
            			// ignore
            		}
        		}
        	});
        	
        	return result;
        }
        
        // The verifier to check signatures.
        final SignatureVerifier verifier = new SignatureVerifier();
        
        // The regular expressions for filtering by extension.
        final String filter = resources.getString("filter.template.files")
        		.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*");
        
        // Only work with templates if the directory exists.
        if (directory.exists ()) {
        	// Only return valid templates as files (skip invalid ones).
	        File[] files = directory.listFiles(new FileFilter() {
				// The name must match filter in full. filter comes from a glob pattern with dots
				// escaped and * turned into .*, so *.abc becomes .*\.abc; no other regex
				// characters are escaped.
				public final boolean accept(File file) {
					// Check the file name.
					if (file.getName().matches(filter)) {
						// Verify the signature of the template file.
						for (Iterator i = keyFiles.iterator(); i.hasNext();) {
							final ProjectHeaderFile keyFile
								= (ProjectHeaderFile) i.next();
							
							// The signature path is the template path plus "." plus the key's base
							// name plus ".sig"; for file a.t and base name k this gives a.t.k.sig.
							final String signFileName = keyFile.getBaseName()
									+ ".sig";
							final File signFile
								= new File(file + "." + signFileName);
							
							// Check whether the signature file exists at all.
							if (signFile.exists()) {
								// If so, check the digest.
								try {
									// The digest is recomputed for every key file that has a
									// signature file. Keys are tried in registry order, and the
									// first one that verifies accepts the file.
									final String hash = new Digest(file)
											.toHexString();
									
									// Only return true if the verification
									// was successful.
									if (verifier.verify(hash, signFile,
											keyFile)) {
										return true;
									}
								}
								catch (IOException e) {
									// A read error rejects the file at once, and the remaining key
									// files are not tried.
									return false;
								}
							}
						}
					}
					
					// The signature could not be verified.
					return false;
				}
	        });
	        
	        for (int i = 0; i < files.length; i++) {
	            try {
	                // listFiles gives no guaranteed order, so the tree order follows the file
	                // system. A file that fails to load with any Throwable is dropped, and the
	                // others still load.
	                String filename = files[i].getAbsolutePath();

                    FileInputStream in = new FileInputStream (filename);
                    try {
                        result.add (Template.loadTemplate (in));
                    }
                    finally {
                        in.close ();
                    }
	            }
	            catch (Throwable t) {
	                // Do not abort, but continue with templates found.
	            }
	        }
	        
	        // Now close the progress bar for the templates again.
	        this.templateLoader.close ();
	    }
        
        // The list is empty when the directory does not exist or when no file passed verification.
        return result;
    }

    /**
     * Create the template wizard page components.
     * @param parent The parent (window) to draw on.
     */
    public final void createControl (Composite parent)
    {
        // Add a bold font.
        FontData fd = Display.getDefault ().getSystemFont ().getFontData () [0];
        fd.setStyle (SWT.BOLD);
        // The font is derived from the first FontData of the system font, set to bold, and freed
        // in dispose.
        this.boldFont = new Font (Display.getDefault (), fd);

        Composite container = new Composite (parent, SWT.NONE);

        // Add the sash form.
        SashForm sashForm = new SashForm (container, SWT.HORIZONTAL);

        // Add a progress bar for the templates.
        this.progressBar = new ProgressBar (container, SWT.SMOOTH | SWT.HORIZONTAL);

        // Set layout for container.
        FormLayout fillLayout = new FormLayout ();
        fillLayout.marginHeight = 6;
        fillLayout.marginWidth = 0;
        container.setLayout (fillLayout);

        // Set layout for sash.
        FormData data = new FormData ();
        data.left = new FormAttachment (0, 0);
        data.right = new FormAttachment (100, 0);
        data.top = new FormAttachment (0, 0);
        // Attaching the bottom to the progress bar puts the sash's bottom edge at the bar's top,
        // so the sash fills everything above the bar.
        data.bottom = new FormAttachment (this.progressBar, 0);
        sashForm.setLayoutData (data);

        // Set layout for progress bar.
        data = new FormData ();
        data.left = new FormAttachment (0, 0);
        data.right = new FormAttachment (100, 0);
        // Only the bottom is attached, so the bar keeps its preferred height at the bottom edge.
        data.bottom = new FormAttachment (100, 0);
        this.progressBar.setLayoutData (data);

        // The template list.
        this.templateTree = new Tree (sashForm, SWT.SINGLE | SWT.BORDER);
        this.templateTree.setLayoutData (new GridData (GridData.FILL_BOTH));
        this.templateTree.addSelectionListener (new SelectionAdapter ()
        {
            public final void widgetSelected (SelectionEvent e)
            {
                // Only events from templateTree with a non-empty selection are applied. In any
                // other case, control falls through to clear the details and mark the page
                // incomplete.
                if (e.getSource () == TemplateWizardPage.this.templateTree) {
                    TreeItem[] selection = TemplateWizardPage.this.templateTree.getSelection ();

                    if (selection != null && selection.length > 0) {
                        if (applySelection (selection [0])) {
                            return;
                        }
                    }
                }

                TemplateWizardPage.this.showTemplate (null);
                TemplateWizardPage.this.setWizardTemplate (null);
                TemplateWizardPage.this.setPageComplete (false);
            }
        });

        // The scrollable window for template display.
        this.scrollArea = new ScrolledComposite (sashForm, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        this.scrollArea.setExpandHorizontal (true);
        // With both expand flags set, the content stretches to fill the viewport, and scrollbars
        // appear only below the minimum size set from computeSize.
        this.scrollArea.setExpandVertical (true);
        this.scrollArea.setLayoutData (new GridData (GridData.FILL_BOTH));

        // The template details display panel.
        this.detailsComposite = new Composite (this.scrollArea, SWT.NONE);
        this.detailsComposite.setBackground (Display.getDefault ()
                                                    .getSystemColor (SWT.COLOR_LIST_BACKGROUND));
        // The details composite must be the scrolled content before it is packed and measured.
        this.scrollArea.setContent (this.detailsComposite);

        // The details display layout manager.
        GridLayout layout = new GridLayout (1, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        this.detailsComposite.setLayout (layout);

        // The description caption.
        CLabel description = new CLabel (this.detailsComposite, SWT.SHADOW_OUT);
        description.setText (resources.getString ("description"));
        description.setFont (boldFont);
        description.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));

        // The description area.
        this.descriptionView = new HTMLViewer (this.detailsComposite, SWT.NONE);
        this.descriptionView.setText ("");

        // Add indentation to the HTML viewer.
        GridData gridData = new GridData (GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 3;
        this.descriptionView.setLayoutData (gridData);
        this.descriptionView.setBackground (this.detailsComposite.getBackground ());

        // The caption label for the device.
        this.deviceLabel = new CLabel (this.detailsComposite, SWT.SHADOW_OUT);
        this.deviceLabel.setText (resources.getString ("project.device"));
        this.deviceLabel.setFont (this.boldFont);
        this.deviceLabel.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));

        // The icon area.
        this.iconLabel = new CLabel (this.detailsComposite, SWT.NONE);
        this.iconLabel.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
        this.iconLabel.setBackground (detailsComposite.getBackground ());
        // The icon and device caption stay hidden until a template with a real profile is shown.
        this.iconLabel.setVisible (false);
        this.deviceLabel.setVisible (false);

        // Assign the sash (sub-)composite to the page control.
        setControl (container);

        // Re-draw the composite.
        this.detailsComposite.pack ();

        // Align the scrollbar.
        this.scrollArea.setMinSize (this.detailsComposite.computeSize (SWT.DEFAULT, SWT.DEFAULT));
        // The minimum size is taken from the packed content, so the scrollbars fit the empty
        // details panel.
        this.scrollArea.layout ();

        // Align the contents of the sash.
        sashForm.setWeights (new int [] { 30, 70 });
        
        // Take care of the template loader.
        this.templateLoader = new SwtProgressBar
            (this.progressBar, this);
    }

    
    /**
     * Show a (possibly null) template in the details of this page.
     * @param t The template reference, possibly null.
     */
    public final void showTemplate (Template t)
    {
        // A null template clears the text and icon, but the visibility of the device caption and
        // icon is left as it is.
        if (t == null) {
            this.iconLabel.setText ("");
            this.descriptionView.setText ("");
            this.iconLabel.setImage (null);
        }
        else {
            // Show the description.
            Description description;

            if ( (description = t.getDescription ()) != null) {
                this.descriptionView.setText (description.get ());
            }
            else {
                // A template without a description shows the "none" text from the resources.
                this.descriptionView.setText (resources.getString ("none"));
            }

            // Show the icon.
            Profile profile;

            // A NullProfile is treated like a missing profile, so the device caption and icon are
            // hidden.
            if ( (profile = t.getProfile ()) != null &&
                !(profile instanceof NullProfile)) {
                String iconPath = Directories.getPath ("icon");

                if (!iconPath.endsWith (File.separator)) {
                    String defaultPath = iconPath + File.separator;
                }

                ImageStream icon;

                if ( (icon = profile.getIcon ()) != null) {
                    // Show no icon if it cannot be loaded.
                    try {
                        Display display = Display.getDefault ();
                        // The icon comes from the shared image cache, scaled to 32 by 32. If
                        // loading fails, no image is shown, but the profile name below is still
                        // shown.
                        Image image = imageLoader.getImage (icon, 32, 32);

                        image.setBackground (display.getSystemColor (SWT.COLOR_WIDGET_BACKGROUND));

                        this.iconLabel.setImage (image);
                    }
                    catch (Exception e) {
                        this.iconLabel.setImage (null);
                    }
                }
                else {
                    // No icon specified: Show nothing.
                    this.iconLabel.setImage (null);
                }

                this.iconLabel.setText (profile.toString ());
                this.iconLabel.setVisible (true);
                this.deviceLabel.setVisible (true);
            }
            else {
                this.iconLabel.setText (resources.getString ("none"));
                this.iconLabel.setImage (null);
                this.iconLabel.setVisible (false);
                this.deviceLabel.setVisible (false);
            }
        }

        // Re-draw the composite.
        this.detailsComposite.layout ();
        // The layout and pack steps are repeated after every change, so the scroll minimum size
        // follows the new content rather than the old.
        this.detailsComposite.pack ();

        // Align the scrollbar.
        this.scrollArea.setMinSize (this.detailsComposite.computeSize (SWT.DEFAULT, SWT.DEFAULT));
        this.scrollArea.layout ();
    }


    /**
     * Notify the wizard (parent) of the selected template (who cares to
     * appropriately initialize the project with this template).
     * @param t The selected template.
     */
    public final void setWizardTemplate (Template t)
    {
        ( (ProjectWizard) getWizard ()).setTemplate (t);
    }


    /**
     * Apply changes of a selected tree item to the label and update the wizard.
     * @param selected The selected template.
     * @return true iff the change was applied correctly.
     */
    public final boolean applySelection (TreeItem selected)
    {
        // A null item changes nothing and returns false, which lets the caller clear the page.
        if (selected != null) {
            // Update everything.
            Template t = (Template) selected.getData ();
            showTemplate (t);
            setWizardTemplate (t);
            setPageComplete (true);

            return true;
        }

        return false;
    }

    
    /**
     * Call to {@link #loadTemplates()} as a static member,
     * required to use it in an anonymous inner class.
     * @param page The page to load templates to.
     * @return The fetched list of templates.
     */
    public static List fetchTemplates (TemplateWizardPage page) {
		// This runs on the caller's thread, which is the worker thread when it is called from
		// setVisible.
		return page.loadTemplates();
	}

    /**
     * Call to {@link #fillTree(List)} as a static member,
     * required to use it in an anonymous inner class.
     * @param page The page to fill the tree of.
     * @param templates The templates to fill the tree with.
     */
	public static void fillTreeOf(TemplateWizardPage page, List templates) {
        page.fillTree(templates);
    }
    
    /**
     * Return the resource bundle as a static member,
     * required to use it in an anonymous inner class.
     * @return The message bundle.
     */
    public static ResourceBundle getBundle() {
    	return resources;
    }
}
