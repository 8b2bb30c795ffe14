package velsato.ise.framework.viewer.volume;

/**
 * The ISpeaker interface should be implemented to provide sound generator
 * functionality.
 *
 */
public interface ISpeaker {
    
    /**
     * Each implementer must provide a method to update its sound generator
     * with the current speaker settings.
     */
   public void updateSoundGenerator();
}
