/*
 * Process-wide static slots for the current progress bar and working monitor. Getters return null
 * until a setter runs, and each set replaces the value for all callers.
 */
package velsato.util.display;

public class ProgressBarManager {
  
    private static IProgressBar current;
    private static IWorkingMonitor currentMonitor;

    public static void setCurrentProgressBar(IProgressBar pb){
      current = pb;
    }
    
    public static IProgressBar getCurrentProgressBar(){
        return current;
    }
    
   public static void setCurrentWorkingMonitor(IWorkingMonitor im){
        currentMonitor = im;
    }
    
    public static IWorkingMonitor getCurrentWorkingMonitor(){
        return currentMonitor;
    }
}
