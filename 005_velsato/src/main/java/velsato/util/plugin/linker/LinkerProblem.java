package velsato.util.plugin.linker;

import velsato.util.file.File;
import velsato.util.plugin.compiler.AbstractProblem;

/**
 * A Linker Error or Warning, handled like a compiler problem.
 *  
 */
public class LinkerProblem extends AbstractProblem
{
  public LinkerProblem(String message, File file, ErrorPosition position) 
  {
    m_message   = message;
    // Every linker problem gets type 1, whatever its message.
    m_type      = 1;
    m_position  = position;
    m_file      = file;
  }
}
