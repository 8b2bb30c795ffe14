package velsato.util.plugin.compiler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velsato.tools.MelodyEdit.DomainItem;
import velsato.tools.MelodyEdit.EditProject;
import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.project.IEditableContent;

/**
 * Default compiler which copies the files of the contents to the
 * destination directory.
 *
 */
public class DefaultCompiler implements ICompiler
{
    /**
     * Constructor.
     */
    public DefaultCompiler()
    {
    }
    
    /**
     * @see velsato.util.plugin.compiler.ICompiler#getProblems()
     */
    public HashMap getProblems()
    {
        return m_problems;
    }

    /**
     * @see velsato.util.plugin.compiler.ICompiler#getResultingFiles()
     */
    public List getResultingFiles()
    {
        return filelist;
    }

    /**
     * @see velsato.util.plugin.compiler.ICompiler#compile(IEditableContent[], EditProject, String, String)
     */
    public boolean compile(final IEditableContent[] contents, EditProject project, String s, String d)
    {
        // The same map object is cleared and reused on each compile, so results of the previous
        // call are discarded.
        m_problems.clear();
        final File dst = new File(project.getBaseDirectory(), d);
        final File src = new File(project.getBaseDirectory(), s);
		final File rsc = new File(project.getBaseDirectory(), "rsc");

		filelist = new ArrayList();
			
        for(int i = 0; i < contents.length; i++)
        {
            IEditableContent cont = contents[i];
			// Walks up to the nearest DomainItem ancestor; contents without one produce no file.
			while(!(cont instanceof DomainItem))
			{
				if(cont.getParent() != null)
				{
					cont = (IEditableContent)cont.getParent();
				}
				else
				{
					break;
				}
			}
			
			if(cont instanceof DomainItem)
			{
				final File file = ((DomainItem)cont).getFile();
				String filepath;
				// The path below src or rsc is kept, for example src/a/b.txt goes to dst/a/b.txt.
				// Elsewhere only the name is kept, so equal names from different folders share one
				// destination.
				if(src.exists() && FileUtils.isParentOf(src, file))
					filepath = FileUtils.getRelativeFile(src, file);
				else if(rsc.exists() && FileUtils.isParentOf(rsc, file))
					filepath = FileUtils.getRelativeFile(rsc, file);
				else
					filepath = file.getName();
                
                File dstFile = new File(dst.toString(), filepath);

                try 
                {
                    // Copying is skipped when FileUtils.areEqual reports the pair equal.
                    if(!FileUtils.areEqual(file, dstFile))
                        FileUtils.copyFile(file, dstFile);
                } 
                catch (IOException e) 
                {
                    List problems = new ArrayList();
                    // A failed copy is recorded as an error keyed by the destination file, with an
                    // empty position text.
                    problems.add(new IProblem()
					{
						public String getMessage()
						{
							return e.getMessage();
						}
				
						public IProblemPosition getPosition()
						{
							return new IProblemPosition()
							{
								public String getString()
								{
									return "";
								}
							};
						}
				
						public int getType()
						{
							return IProblem.TYPE_ERROR;
						}
				
						public Object getData()
						{
							return null;
						}
					});
                    m_problems.put(dstFile, problems);
                    continue;
                }
				// Reached only when the copy succeeded or was not needed.
				file.setLastCompileTime(System.currentTimeMillis());
				// if copy process was successful
				if(dstFile.exists())
				{
					dstFile.setCompilerModificationTime(file.lastModified());
					dstFile.setDepends(file); // Sets this file depending on file.
					dstFile.setReadonly(true); // Set temporary files to readonly.
					// Marking the file temporary lets CompilerManager delete it once it is no
					// longer produced.
					dstFile.setTemporary(true);
					filelist.add(dstFile);
				}
            }
        }
		
        // False when a copy failed; the failures are in getProblems.
        return m_problems.isEmpty();
    }

    /**
     * @see velsato.util.plugin.compiler.ICompiler#setOptions(velsato.util.plugin.compiler.AbstractCompilerOption[])
     */
    public void setOptions(AbstractCompilerOption[] compilerOptions)
    {
    }
	
	// Attributes ***********************************
    // Problem table mapping a destination file to the list of problems
    // found while producing it.
    public HashMap m_problems = new HashMap();
	/**
	 * Null until the first compile call.
	 */
	public List filelist;
}
