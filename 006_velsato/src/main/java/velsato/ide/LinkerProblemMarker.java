package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.AbstractRuntimeProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.plugin.compiler.ProblemLineNumber;
import velsato.util.plugin.editor.IEditor;
import velsato.util.project.IEditableContent;
import velsato.util.project.JavaProjectLayer;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

/**
 * A problem the linker found in a Java source during an upload: run on the display thread, it
 * opens the source in the project's Java editor (with the editor properties stored for the file)
 * and marks the line.
 */
public final class LinkerProblemMarker extends AbstractRuntimeProblem implements Runnable
{
	private final ProjectUploader.UploadThread upload;
	private final JavaProjectLayer layer;
	private final File file;
	private final IEditableContent content;
	private final String message;
	private final int lineNumber;

	public LinkerProblemMarker(ProjectUploader.UploadThread upload, JavaProjectLayer layer, File file,
			IEditableContent content, String message, int lineNumber)
	{
		this.upload = upload;
		this.layer = layer;
		this.file = file;
		this.content = content;
		this.message = message;
		this.lineNumber = lineNumber;
	}

	public final void run()
	{
		Project project = upload.project;
		IProperties props = project.getWorkspace().getProperties(layer.getDomain().toLowerCase());
		String filePath = FileUtils.getRelativeDirectory(new File(project.getPath()), file);
		String fileName = new File(filePath, file.getName()).getPath().replace('\\', '/');
		IProperties editorProperties = props.getProperties("editors").getProperties(fileName, null);
		IEditor editor = upload.navigatorManager.openEditor(content, null, project, editorProperties, "java");
		if (editor != null) {
			List problems = new ArrayList();
			problems.add(this);
			editor.addProblemList(problems);
		}
	}

	public final String getMessage()
	{
		return message;
	}

	public final IProblemPosition getPosition()
	{
		return new ProblemLineNumber(lineNumber);
	}

	/**
	 * An error (bit 1).
	 */
	public final int getType()
	{
		return 1;
	}
}
