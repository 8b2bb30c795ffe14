package velsato.ide;

import velsato.util.profile.Profile;
import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Implements <code>SimulatorPreferencePage</code> that displays options for checking the project configuration, before starting
 * the simulation.
 */
public final class SimulatorPreferencePage extends PreferencePage implements IProjectListener {

   /**
    * Constant <code>bundle</code>
    */
   private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.project.dialogs");

   /**
    * Field <code>project</code>
    */
   public Project project;

   /**
    * Field <code>checkButton</code>
    */
   private Button checkButton;

   /**
    * Field <code>checkBeforeStart</code>
    */
   private boolean checkBeforeStart;

   /**
    * Field <code>properties</code>
    */
   private IProperties properties;

   /**
    * Creates new instance with a project.
    * 
    * @wbp.parser.constructor
    */
   public SimulatorPreferencePage(Project pProject) {
      super(bundle.getString("project.simulator.title"));
      // With a null project, project and properties stay unset, yet createContents and
      // isSimulatorAvailable use both.
      if (pProject != null)
         setProject(pProject);
      // This only takes effect when called before the page control is created.
      noDefaultAndApplyButton();
   }

   /**
    * Sets the project.
    * 
    * @param newProject <code>Project</code> that is edited.
    */
   private void setProject(Project newProject) {
      project = newProject;
      // These are the workspace-wide "simulator" properties that SimulationConfigAction also
      // reads.
      properties = project.getWorkspace().getProperties("simulator");
      // This listener is removed again by the dispose listener added in createContents.
      project.addProjectListener(this);
   }

   /**
    * Creates the page control.
    * 
    * @param parent The parent control.
    * @see org.eclipse.jface.dialogs.DialogPage#createContents(org.eclipse.swt.widgets.Composite)
    */
   public final Control createContents(Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginHeight = 6;
      gridLayout.marginWidth = 0;
      container.setLayout(gridLayout);
      checkButton = new Button(container, SWT.CHECK);
      checkButton.setText(bundle.getString("project.simulator.check.before.start"));
      // A missing "check" value means true.
      checkBeforeStart = properties.getBoolean("check", true);
      checkButton.setSelection(checkBeforeStart);
      checkButton.addSelectionListener(new SelectionAdapter() {

         /**
          * Handles selection of the check button.
          * 
          * @param e The selection event.
          * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
          */
         public final void widgetSelected(SelectionEvent e) {
            // The choice is kept only in the field until performOk stores it.
            checkBeforeStart = checkButton.getSelection();
         }
      });
      updateCheckButton();
      parent.addDisposeListener(new DisposeListener() {

         /**
          * Receives notification of disposure of the page.
          * 
          * @param e The dispose event.
          * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
          */
         public final void widgetDisposed(DisposeEvent e) {
            project.removeProjectListener(SimulatorPreferencePage.this);
         }
      });
      return container;
   }

   /**
    * Updates the simulation configuration check button.
    */
   private void updateCheckButton() {
      // Even a disabled button keeps its value, and performOk still saves it.
      boolean available = isSimulatorAvailable();
      // update the button state
      if (!checkButton.isDisposed()) {
         checkButton.setEnabled(available);
      }
   }

   /**
    * Tests if a simulator is available for the project.
    * 
    * @return <code>true</code> if a simulator is available, else <code>false</code>.
    */
   private boolean isSimulatorAvailable() {
      Profile profile = project.getProfile();
      // NullProfile counts the same as having no profile.
      if (profile == null || profile instanceof NullProfile)
         return false;
      String simId = profile.getSimulatorID();
      if (simId == null)
         return false;
      else
         return true;
   }

   /**
    * Resets the project.
    * 
    * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
    */
   @Override
   public final void performDefaults() {
      // Reloads the stored value, true when unset, so unsaved changes are discarded rather than
      // reset to true.
      checkBeforeStart = properties.getBoolean("check", true);
      checkButton.setSelection(checkBeforeStart);
      super.performDefaults();
      setValid(true);
   }

   /**
    * Saves the properties of the simulator preference page.
    * 
    * @return <code>true</code> if the page could be saved, else <code>false</code>.
    * @see org.eclipse.jface.preference.PreferencePage#performOk()
    */
   @Override
   public final boolean performOk() {
      // Stored only on OK; cancelling leaves the property unchanged.
      properties.putBoolean("check", checkBeforeStart);
      return super.performOk();
   }

   /**
    * Handles a project event.
    */
   public final void onProjectEvent(ProjectEvent event) {
      // Events are ignored until the control exists. After that, only type 1 events with no agent
      // layer refresh the button.
      if (!isControlCreated())
         return;

      // check the event
      if (event.getAgentLayer() != null || event.getType() != 1)
         return;

      // update the button in the display thread
      Display.getDefault().asyncExec(new Runnable() {

         public final void run() {
            // Runs later on the display thread; updateCheckButton handles a button disposed in the
            // meantime.
            updateCheckButton();
         }
      });
   }
}
