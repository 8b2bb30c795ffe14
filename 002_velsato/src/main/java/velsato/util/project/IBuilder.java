package velsato.util.project;

/**
 * Interface for an Builder for velsato projects. 
 * The builder starts a build process for a project.
 */
public interface IBuilder {

    /**
     * Build type codes accepted by addBuildProcess as its buildType argument.
     */
    static final int FULL_BUILD = 0;
    static final int CLEAN_BUILD = 1;
    static final int INCREMENTAL_BUILD = 2;

    /**
     * Enqueue a build process for a project 
     * @param project current project to be build
     * @param start first layer to be used in build process
     * @param buildType full, clean or incremental build
     */
    public void addBuildProcess(Project project, AbstractProjectLayer start, int buildType);
    
    /**
     * @return true if a build process is in progress
     */
    public boolean isBuilding(Project proj);

    /**
     * Register a project which calls notifies it on changes.
     * @param project
     */
    public void registerProject(Project project);

}
