/*
 * Extends the editor contract for editors running inside the application: they receive the
 * project, create empty content for a format, and report whether an update is in progress.
 */
package velsato.util.plugin.editor;

import java.io.File;

import velsato.editor.FormatInfo;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;

public interface IInternalEditor extends IEditor {

    void setProject(Project project);

    IEditableContent createEmptyContent(Object nativeObject, FormatInfo format, AbstractProjectLayer actionRoot,
            boolean isStart, IEditableContent parentContent, File targetDir);

    boolean isUpdating();

}
