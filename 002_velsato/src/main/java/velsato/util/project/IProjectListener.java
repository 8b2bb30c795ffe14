package velsato.util.project;

/**
 * Receives the ProjectEvents fired by project layers such as JavaProjectLayer.
 */
public interface IProjectListener {
    /**
     * Called for every chanage which is needed to be updated in the gui or the textEditor
     * 
     * @param pe ProjectEvent which has occured. (ProjectFiles, ProjectCompilation,
     *            ProjectDownload, ProjectXY)
     */
    void onProjectEvent(ProjectEvent pe);
}
