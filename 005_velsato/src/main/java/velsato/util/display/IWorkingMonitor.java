/*
 * Busy-indicator contract, started with text and then stopped, plus single or multiple message
 * display.
 */
package velsato.util.display;

public interface IWorkingMonitor {
  
  public void startWorkingMonitor (String text);
  public void stopWorkingMonitor ();
  
  public void showMessage (String message);
  public void showMessages (String[] messages);
}
