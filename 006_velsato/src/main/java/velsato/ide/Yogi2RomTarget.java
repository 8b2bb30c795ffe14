/*
 * Device target named Yogi2Rom whose start tasks set the writer target path and queue a Jcvm8 file
 * system task.
 */
package velsato.ide;

public class Yogi2RomTarget extends Jcvm8Device {

  public static String getTargetName() {
    return "Yogi2Rom";
  }
  
  public final void addStartTasks() {
    RomProperties.setProperty( "velsato.framework.dev.Yogi2RomWriter.targetpath", getTargetName() );
    tasks.add( new Jcvm8FileSystem( this ) );
  }

}
