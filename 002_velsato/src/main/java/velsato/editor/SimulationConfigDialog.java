/*
 * Shows a dialog that creates a new simulation configuration or edits an existing one. The user
 * picks a named environment, sees its description and preview image, and types a name. The caller
 * must fill the public configurations and environments tables before the dialog area is built.
 * Picking an environment fills the description, preview and, for new configurations, a generated
 * name. Pressing OK writes the result into configuration and, for a new one, adds it to
 * configurations under a fresh id.
 */
package velsato.editor;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

import velsato.util.component.ItemInstance;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.SimulationEnvironment;
import velsato.util.simulation.configuration.SimulationConfiguration;
import velsato.util.simulation.configuration.VmComponentConfiguration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class SimulationConfigDialog extends TitleAreaDialog {
	
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.ise.core.dialogs");		
	private static final String noPreviewText = resourceBundle.getString("SimConfigWiz.NoPreviewAvailable");	
	private static final String simNameLabel = resourceBundle.getString("SimConfigWiz.SimName");	
	private static final String simEnvLabel = resourceBundle.getString("SimConfigWiz.SimEnv");
	private static final String descriptionLabel = resourceBundle.getString("SimConfigWiz.Description");	
	private static final String okButtonText = resourceBundle.getString("SimConfigWiz.BtnOkay");	
	private static final String cancelButtonText = resourceBundle.getString("SimConfigWiz.BtnChancel");
	private static final String insufficientDataMessage = resourceBundle.getString("SimConfigWiz.InsufficiendData");
	private static final String previewLabel = resourceBundle.getString("SimConfigWiz.Preview");	
	/**
	 * Static and reassigned on every environment selection, using the selected environment's
	 * source library.
	 */
	private static ImageLoader imageLoader;
    
	private String title;
    private String message;
    
	/**
	 * Single selection means getSelection()[0] is the one chosen environment name.
	 */
	private int 					listStyle = SWT.SINGLE;
	/**
	 * Keyed by configuration id; values are SimulationConfiguration objects. Used when generating
	 * unique ids and names.
	 */
	public Hashtable 				configurations;
	/**
	 * Maps environment name to SimulationEnvironment; the names are the entries of the environment
	 * list.
	 */
	public Hashtable 				environments;
	private String 					projectFileName;
	private Text 					nameText;
	private List 					environmentList;
	private Text 					descriptionText;
	private Canvas 					previewCanvas;
	private Image 					previewImage;
	/**
	 * Becomes true once the user types in the name field, which stops later selections from
	 * overwriting the name.
	 */
	private boolean 				nameEdited;
	public SimulationConfiguration 	configuration;
	/**
	 * Tells saveConfiguration whether an existing configuration must be written back.
	 */
	private boolean 				dirty;
	
	public SimulationConfigDialog(Shell shell, String title, String message, 
			String projectFileName, SimulationConfiguration configuration) {
		  
		super(shell);
				
        this.title = title;
        this.message = message;
        
        this.projectFileName = projectFileName;
        this.dirty = false;
        this.configuration = configuration;
	}

    @Override
    public final void create() {
        super.create();
        setTitle(title);
        setMessage(message);
    }
		
	public final Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.horizontalSpacing = 0;
		gl.marginWidth = 5;
		gl.verticalSpacing = 0;
		composite.setLayout(gl);
				
		createInputArea(composite);
		createPreviewArea(composite);

		// For a new configuration the first list entry is preselected, which also fills the
		// description, the preview and a generated name.
		if (!environments.isEmpty() && configuration == null) {
			environmentList.setSelection(0);
			onEnvironmentSelected();
		}
		else if (!environments.isEmpty() && configuration != null) {
			String[] s = new String[1];
			s[0] = configuration.getSimulationEnvironmentName();
			environmentList.setSelection(s);
			if (environmentList.getSelectionCount() > 0) {
				onEnvironmentSelected();
			}
			// Setting the text from code fires no key event, so nameEdited stays false.
			nameText.setText(configuration.getName());
		}
		
		return composite;
	}
	
	private void createPreviewArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		composite.setLayout(layout);

	    Label label = new Label(composite, SWT.NONE);
	    label.setText(previewLabel + ":");
		
		FormAttachment fa = new FormAttachment(label);
		FormData fd = new FormData(284, 276);
		fd.top = fa;
	    
		// With NO_BACKGROUND the canvas is not cleared before painting, which is why paintPreview
		// fills the whole client area first.
		previewCanvas = new Canvas(composite, SWT.NO_BACKGROUND | SWT.BORDER);
	    previewCanvas.setLayoutData(fd);
	    // Frees the current preview image when the canvas goes away, since SWT images must be
	    // disposed explicitly.
	    previewCanvas.addDisposeListener(new DisposeListener() {
	        public void widgetDisposed(DisposeEvent event) {
	        	if (previewImage != null) {
	        		previewImage.dispose();
	        		previewImage = null;
	        	}
	        }
	    });
	    previewCanvas.addPaintListener(new PaintListener () {
	        public void paintControl(PaintEvent event) {
				paintPreview(event);
	        }
	    });		
	}
	
	public final void paintPreview(PaintEvent e) {	    
		e.gc.fillRectangle(previewCanvas.getClientArea());
		
	    if (previewImage == null) {
	    	e.gc.drawString(noPreviewText, 90, 120, true);
	    }
	    else {
	    	e.gc.drawImage(previewImage, 0, 0);
	    }	    
	}
	
 	private void createInputArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		composite.setLayout(layout);

	    Label label = new Label(composite, SWT.NONE);
	    label.setText(simNameLabel + ":");
	    
		nameText = new Text(composite, SWT.BORDER);
		
		FormAttachment fa = new FormAttachment(label);
		FormData fd = new FormData(284, 12);
		fd.top = fa;
	    nameText.setLayoutData(fd);
	    // Key release, not text modification, marks the name as user-edited and rechecks whether
	    // OK may be enabled.
	    nameText.addKeyListener(new KeyAdapter() {
			@Override
			public final void keyReleased(KeyEvent e) {
				onNameModified();
				super.keyReleased(e);
			}
	    });
	    
	    label = new Label(composite, SWT.NONE);
	    label.setText(simEnvLabel + ":");	    
	    
	    fa = new FormAttachment(nameText, 10);
	    fd = new FormData();
	    fd.top = fa;
	    label.setLayoutData(fd);
	    
	    environmentList = new List(composite, SWT.BORDER | listStyle | SWT.V_SCROLL);
	    
		fa = new FormAttachment(label);
		fd = new FormData(273, 90);
		fd.top = fa;
	    environmentList.setLayoutData(fd);
	    environmentList.addSelectionListener(new SelectionAdapter() {
	        public final void widgetSelected(SelectionEvent event) {
	        	onEnvironmentSelected();
			}
	    });
	    
	    // Inserting each name at index 0 puts the list in the reverse of the key set's iteration
	    // order.
	    for ( String name : (Set<String>) environments.keySet() ) {
	        environmentList.add(name, 0);        
	    }
	    
	    label = new Label(composite, SWT.NONE);
	    label.setText(descriptionLabel + ":");
	    
	    fa = new FormAttachment(environmentList, 10);
	    fd = new FormData();
	    fd.top = fa;
	    label.setLayoutData(fd);

	    // Read-only and disabled, it only shows the selected environment's description.
	    descriptionText = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.READ_ONLY);
	    descriptionText.setEnabled(false);
	    
	    fa = new FormAttachment(label);
		fd = new FormData(270, 114);
		fd.top = fa;
		descriptionText.setLayoutData(fd);   
	}
	
	public final void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons
		Button button = createButton(parent, 11, okButtonText, true);
		button.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				saveConfiguration();
				// Id 11 marks the OK button here and in updateOkButton, and is also returned as
				// the dialog's return code.
				setOkReturnCode(SimulationConfigDialog.this, 11);
				close();
			}
		});
		
		button = createButton(parent, Dialog.CANCEL, cancelButtonText, false);
		button.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				setCancelReturnCode(SimulationConfigDialog.this, Dialog.CANCEL);
				// Cancel clears the dirty flag and closes without touching configuration or
				// configurations.
				setConfigurationDirty(SimulationConfigDialog.this, false);
				close();
			}
		});
		// The button bar is built after the dialog area, so this is the first point where the OK
		// button exists and can get its initial state.
		updateOkButton();
	}
	
	private SimulationConfiguration buildConfiguration(String configName, String generatedId, SimulationEnvironment environment) {
		
		SimulationConfiguration configuration = new SimulationConfiguration();
		configuration.setName(configName);
		configuration.setId(generatedId);
		configuration.setSimulationEnvironmentPath(environment.getSourcePath());
	    
		java.util.List emParticipants = environment.getNetlist().getPlatformComponents();
	    
	    // A VM component entry is added only when the environment's netlist has exactly one
	    // platform component; with zero or several, the configuration has none.
	    if ( !emParticipants.isEmpty() && emParticipants.size() == 1) {
	    	ItemInstance c = (ItemInstance) emParticipants.get(0);
	    	
	    	VmComponentConfiguration cc = new VmComponentConfiguration(c.getInstID());
	    	cc.setProjectFileLocation("project");
	    	cc.setProjectFileDir(".");
	    	cc.setProjectFileName(projectFileName);
	    	configuration.addVmComponentConfiguration(cc);
	    } 		
		return configuration;
	}
	
    private String generateConfigId() {
		
		String generatedId = "";
		
		// Ids are "sc" followed by the lowest free number from 1. For example, with keys sc1 and
		// sc2 taken, the loop tries sc1 and sc2, then returns sc3.
		if (configurations.isEmpty()) {
			generatedId = "sc1";
		}
		else {
			
			boolean idExists = true;
			int counter = 1;
			
			while ( idExists ) {			
				generatedId = "sc" + counter;
				idExists = configurations.containsKey( generatedId );
				counter++;
			}			
		}
    	
    	return generatedId;
    }
    
    /**
     * Names are the suffix, an underscore and the lowest number from 1 that no existing
     * configuration uses. For example, with environment "Env" and a configuration already named
     * "Env_1", this returns "Env_2".
     */
    private String generateConfigName( String suffix ) {
    	
    	String generatedName;

		generatedName = "";
    	String baseName = suffix + "_";
		
		if (configurations.isEmpty()) {
			generatedName = baseName + "1";
		}
		else {
			
			boolean idExists = true;
			int counter = 1;
			
			while ( idExists ) {
				idExists = false;
				generatedName = baseName + counter;
				
				for ( SimulationConfiguration sc : (Collection<SimulationConfiguration>) configurations.values() ) {
					if ( sc.getName().equals(generatedName)) {
						idExists = true;
						break;
					}
				}	
				counter++;
			}
		}
		
		return generatedName;
    }
    
    private void updateOkButton() {

    	boolean okEnabled = true;
		
		// OK requires a non-empty name and a selected environment; otherwise the error message
		// explains that data is missing.
		if ( nameText.getText().length() == 0 || environmentList.getSelectionCount() == 0 ) {
			okEnabled = false;
		}
		
		// Before the button bar exists, getButton returns null, and only the message is updated.
		if (getButton(11) != null) {
			getButton(11).setEnabled(okEnabled);		
		}
		
		if (!okEnabled) {
			setErrorMessage(insufficientDataMessage);
		}
		else {
			setErrorMessage(null);
		}
}
    
    public final void onNameModified() {
		nameEdited = true;
		dirty = true;
		updateOkButton();		
	}
    
    public final void saveConfiguration() {
    	
    	// A new configuration is built from the typed name, a generated id and the selected
    	// environment, then stored in configurations under that id.
    	if (configuration == null) {
    		
    		String generatedId = generateConfigId();    		
        	SimulationEnvironment environment = (SimulationEnvironment) environments.get(environmentList.getSelection()[0]);

    		SimulationConfiguration simConf = buildConfiguration(nameText.getText(), generatedId, environment);
    		configuration = simConf;    		
    		configurations.put(simConf.getId(), simConf);
    	}
    	else if ( dirty && configuration != null) {    		    		
    		configuration.setName(nameText.getText());
    		SimulationEnvironment environment = (SimulationEnvironment) environments.get(environmentList.getSelection()[0]);
    		configuration.setSimulationEnvironmentPath(environment.getSourcePath());
        }    	
        dirty = false;
    }
    
    public final void onEnvironmentSelected() {
    	
    	// Runs on each selection and once from createDialogArea, and reads the single selected
    	// environment.
    	SimulationEnvironment simulationEnvironment = (SimulationEnvironment) environments.get(environmentList.getSelection()[0]);
    	String envDescription = simulationEnvironment.getDescriptionMap().get();
    	    	    	    	
    	if ( envDescription != null ) {
    		descriptionText.setText(envDescription);
    	}
    	
    	// Auto-naming applies only to new configurations whose name the user has not typed.
    	if (nameEdited == false && configuration == null) {
    		nameText.setText( generateConfigName( environmentList.getSelection()[0] ));
    	}
		// The old image is disposed before being replaced, so switching environments does not leak
		// image handles.
		if (previewImage != null) {
			previewImage.dispose();
		}
		
		// A preview is loaded only when the environment gives both an image path and a source
		// library; otherwise the canvas shows the no-preview text.
		if ( simulationEnvironment.getPreviewImagePath() != null && simulationEnvironment.getSourceLibrary() != null ) {
			imageLoader = ImageLoaderFactory.getImageLoader(simulationEnvironment.getSourceLibrary());
			previewImage = imageLoader.getImage(simulationEnvironment.getPreviewImagePath());			
		}
		else {
			previewImage = null;
		}		
		previewCanvas.redraw();
		// Any selection, including the automatic one at open, marks the dialog dirty, so OK on an
		// existing configuration rewrites its name and environment path.
		dirty = true;
    }
    
    /**
     * These static helpers let the anonymous button listeners set the return code and dirty flag
     * on the enclosing dialog.
     */
    public static void setOkReturnCode(SimulationConfigDialog dialog, int code) {
        dialog.setReturnCode(code);
    }
    
    public static void setCancelReturnCode(SimulationConfigDialog dialog, int code) {
        dialog.setReturnCode(code);
    }
    
    public static boolean setConfigurationDirty(SimulationConfigDialog dialog, boolean dirty) {
        dialog.dirty = dirty;
        return dirty;
    }
}
