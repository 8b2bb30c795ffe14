/*
 * Restarts a running simulation when the watched project reports changed source files. simulate
 * registers one instance per simulation start, holding that start's project, configuration name
 * and start modes. Only events with doit set and type 512 are handled. The message is split on
 * semicolons, and if any part ends in .java or .jsim, a restart through simulate is queued on the
 * UI thread.
 */
package velsato.ide;

import velsato.util.project.IProjectListener;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;

import org.eclipse.swt.widgets.Display;

// Restarts the simulation when java or simulation sources of the project change.
public final class SimulatorProjectListener implements IProjectListener {
  public final Project project;
  public final String configurationName;
  public final SimulationStartMode[] startModes;
  public final ProjectTableNavigator navigator;

  public SimulatorProjectListener(ProjectTableNavigator nav, Project project, String configurationName, SimulationStartMode[] startModes) {
    this.navigator = nav;
    this.project = project;
    this.configurationName = configurationName;
    this.startModes = startModes;
  }

  public final void onProjectEvent(ProjectEvent evt) {
    boolean doit = evt.doit;
    if(doit != false) {
      int type = evt.getType();
      switch(type) {
        case 512:
          {
            // doit is cleared before the file check, so it stays false even when no part matches.
            evt.doit = false;
            String msg = evt.getMessage();
            // E.g. message src/A.java;img.png gives [src/A.java, img.png], and the first part
            // matches.
            String[] parts = msg.split("[;]");
            boolean javaOrSim = false;
            String[] arr2 = parts;
            int len = arr2.length;
            int i = 0;
            while(i < len) {
              String p = arr2[i];
              boolean endsWith = p.endsWith(".java");
              if(endsWith != false) {
                javaOrSim = true;
                break;
              }
              endsWith = p.endsWith(".jsim");
              if(endsWith != false) {
                javaOrSim = true;
                break;
              }
              i++;
            }
            if(javaOrSim == false) {
              return;
            }
            Display display = Display.getDefault();
            Runnable r = new Runnable() {
              final SimulatorProjectListener listener;
              {
                this.listener = SimulatorProjectListener.this;
              }
              public final void run() {
                ProjectTableNavigator nav = this.listener.navigator;
                Project proj = this.listener.project;
                String cfg = this.listener.configurationName;
                // activate false and restart true: simulate exits the open adapter and initialises
                // again. With no open view it does nothing.
                nav.simulate(proj, cfg, false, true, false, this.listener.startModes);
              }
            };
            display.asyncExec(r);
            break;
          }
        default:
          break;
      }
    }
  }

}
