package velsato.util.plugin.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.tools.MelodyEdit.ContentOptions;
import velsato.tools.MelodyEdit.EditProject;
import velsato.tools.MelodyEdit.EditorException;
import velsato.tools.MelodyEdit.Logger;
import velsato.tools.MelodyEdit.LoggerFactory;
import velsato.tools.MelodyEdit.NullProfile;
import velsato.tools.MelodyEdit.ProjectEvent;
import velsato.util.file.File;
import velsato.util.profile.Profile;
import velsato.util.project.IEditableContent;

/**
 * Manager class for compilers.
 *
 */
public class CompilerManager
{
	private final static Logger logger = LoggerFactory.getLogger("velsato.util.plugin.compiler.CompilerManager");

	/**
	 * Makes the compiler build the project.
	 */
	public List compile(ContentOptions co) throws EditorException
	{
		// Returns null when co or its path is null, or when the project has no real profile;
		// otherwise returns the files produced by all compilers.
		if (co == null)
			return null;

		EditProject project = co.project;

		// prepare runs before the path and contents are read, including on calls that later return
		// null.
		co.prepare();

		ICompilerFactory factory = project.compilerFactory;

		String path;
		if ((path = co.getPath()) == null)
			return null;

		// The options registered for the path, not co itself, supply the destination and own the
		// file list that is replaced below.
		ContentOptions contentOptions = project.getContentOptions(path);

		IEditableContent[] contents = co.getContents();
		// Keys are compared with the compilers' equals and hashCode, so each distinct compiler
		// gets a single compile call covering all of its contents.
		HashMap hashTable = new HashMap(); // Maps ICompiler to a List of ContainerItems (ICompilerable objects)
		// For each io object determine a compiler. Store for each compiler the
		// objects to be compiled.
		for (int i = 0; i < contents.length; i++)
		{
			ICompiler compiler = factory.getCompiler(contents[i]);
			List list = (List) hashTable.get(compiler);
			if (list == null)
			{
				// Create a new entry for the compiler.
				list = new ArrayList();
				hashTable.put(compiler, list);
			}
			list.add(contents[i]);
		}

		Profile profile = project.profile;
		List filelist = new ArrayList();

		// Without a real profile nothing is compiled, the stored file list stays as it was and no
		// build event is fired.
		if (profile != null && !(profile instanceof NullProfile))
		{
			// Get compiler options
			AbstractCompilerOption[] options = profile.getCompilerOptions();

			// Compile for each compiler.
			for (Iterator iter = hashTable.keySet().iterator(); iter.hasNext();)
			{
				ICompiler compiler = (ICompiler) iter.next();

				// Try to compile
				List objects = (List) hashTable.get(compiler);
				// Every compiler receives the same options array.
				compiler.setOptions(options);

				IEditableContent[] objArray = new IEditableContent[objects.size()];
				objects.toArray(objArray);

				// Levels from folder level on use the 'tmp' directory.
				String src;
				// Level 2 and above compile into "tmp/" plus the output name, for example output
				// name "x" gives "tmp/x".
				if (co.getLevel() >= 2)
					src = "tmp/" + co.getOutputName();
				else
					src = co.getOutputPath();

				String dst;
				if (contentOptions.getLevel() >= 2)
					dst = "tmp/" + contentOptions.getOutputName();
				else
					dst = contentOptions.getOutputPath();
				compiler.compile(objArray, project, src, dst);

				// Add problems to the problem table.
				HashMap problems = compiler.getProblems();
				// Problems are added right after each compiler runs; compilers run in HashMap key
				// order, which is unspecified.
				co.addProblems(problems);

				// Get resulting files and add them to file list
				List resultList = compiler.getResultingFiles();
				if (resultList != null)
				{
					filelist.addAll(resultList);
				}
			}
			
			List list;
			if((list = contentOptions.getFiles()) != null)
			{
				// Delete temporary files which are no longer produced
				for(Iterator iter = list.iterator(); iter.hasNext(); )
				{
					File f = (File)iter.next();
					// Temporary files from an earlier build that no compiler produced this time
					// are deleted, except those recorded as depending on themselves.
					if (f.isTemporary() && !filelist.contains(f))
						if(!f.equals(f.getDepends()))
							f.delete();
				}
			}
			// Set new file list in content option object
			contentOptions.replaceFiles(filelist);

			// Fire build event to inform all that a new build
			// was done.
			project.fireEvent(new ProjectEvent(project, co, 128));
            
			return filelist;
		}
		return null;
	}
}
