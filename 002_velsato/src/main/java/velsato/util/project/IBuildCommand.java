package velsato.util.project;

/**
 * 
 * This interface has to be implemented by all build commands
 * for all layers. The method run() will be called by the buildprocess
 * for every layer to do the building for the layer.
 * 
 */
public interface IBuildCommand {
    /**
     * Runs the build command
     * @throws ProjectException if an error occurs during the build process
     */
    void run() throws ProjectException;
}
