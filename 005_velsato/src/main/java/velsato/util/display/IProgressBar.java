/*
 * Progress indicator contract: a minimum–maximum range, a current progress value, caption text,
 * and open and close calls.
 */
package velsato.util.display;

public interface IProgressBar {
  
  public void setMinimum (int minimum);
  public int  getMaximum ();
  
  public void setMaximum (int maximum);
  public int  getMinimum ();
  
  public void setProgress (int status);
  public int  getProgress ();

  public void setText (String text);
  
  public int  open ();
  public boolean  close ();

}
