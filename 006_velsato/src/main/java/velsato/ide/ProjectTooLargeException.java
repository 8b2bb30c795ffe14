/*
 * Exception whose message is rebuilt on each call from a bundle template. The project's free space
 * goes into <maxsize>, and the amount by which size exceeds it goes into <size>.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class ProjectTooLargeException extends LayoutBase
{
  public static ResourceBundle bundle;
  
  private static final long serialVersionUID = 1L;
  
  private int size;
  private ProjectSession project;
  
  public ProjectTooLargeException(ProjectSession project, int size)
  {
    this.size = size;
    this.project = project;
  }
  
  @Override
  public final String getLocalizedMessage()
  {
    // The localized and plain messages are the same text.
    return getMessage();
  }
  
  @Override
  public final String getMessage() 
  {
    int maxSize = this.project.getFreeSpace();
    // Example: a size of 1500 with 1000 free reports 1000 as <maxsize> and 500 as <size>.
    return bundle.getString("error.project.too.large")
    	.replaceAll("<maxsize>", String.valueOf(maxSize))
    			.replaceAll("<size>", String.valueOf(this.size - maxSize));
  }
  
  static 
  {
    bundle = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.service");
  }
}
