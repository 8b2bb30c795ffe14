package velsato.tools.MelodyEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * Represents a JavaSourceFile
 * 
 */
public final class JavaSourceFile extends DomainItem
{

  /**
   * Reads / writes the DContent tree
   */
  private ContentWriter updater;

  /**
   * The dcontent tree
   */
  private ClassDecl content;

  /**
   * All detected errors
   */
  private List problems = new ArrayList();

  /**
   * Loads the icons.
   */
  private static IImageStreamLoader iconLoader = ImageStreamLoaderFactory
      .getImageStreamLoader("velsato.util.domain.java");

  /**
   * Creates the source file for the given content.
   * @param updater writes the content back on update
   * @param content the content
   */
  public JavaSourceFile(ContentWriter updater, ClassDecl content)
  {
    this.updater = updater;
    setContent(content);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getDomain()
  {
    return "java";
  }

  /**
   * Sets the content.
   * @param content the new content
   */
  public final void setContent(ClassDecl content)
  {
    this.content = content;
    // Setting new content drops the problems found for the old content.
    this.problems.clear();
  }

  /**
   * Sets whether the file content is read only or not.
   * @param readonly the mode
   */
  @Override
  public final void setReadonly(boolean readonly)
  {
    // The read-only state lives in the editable content, not in this object.
    super.editableContent.setReadonly(readonly);
  }

  /**
   * Answers whether the file is read only or not.
   * @return the mode
   */
  @Override
  public final boolean isReadonly()
  {
    return super.editableContent.isReadonly();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean equals(Object object)
  {
    if (object == this)
    {
      return true;
    }
    else if (object instanceof JavaSourceFile)
    {
      JavaSourceFile other = (JavaSourceFile) object;
      // Files compare by canonical path, so different spellings of the same file match. If
      // canonicalisation fails, absolute paths are compared instead. An object without a file
      // equals only itself.
      if (this.getFile() != null && other.getFile() != null)
      {
        try
        {
          return this.getFile().getCanonicalPath()
              .equals(other.getFile().getCanonicalPath());
        }
        catch (IOException e)
        {
          return this.getFile().getAbsolutePath()
              .equals(other.getFile().getAbsolutePath());
        }
      }
      else
      {
        return false;
      }
    }
    else
    {
      // Objects that are not a JavaSourceFile are left to the superclass equality.
      return super.equals(object);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ImageStream getIcon()
  {
    // Without an icon loader there is no icon.
    return iconLoader == null ? null : iconLoader
        .getImageStream("source.gif");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getName()
  {
    return super.getName();
  }

  /**
   * Adds the problem for the given syntax exception.
   */
  private void addSyntaxProblem(Exception exception)
  {
    // Failures while building the problem are swallowed so that they cannot replace the exception
    // being reported.
    try
    {
      ProblemLocation location = new ProblemLocation(exception);
      CompileProblem problem;
      (problem = new CompileProblem()).setError();
      problem.setFile(super.editableContent);
      problem.setMessage("Syntax Error in line "
          + location.getLineNumber() + ", column "
          + location.column);
      problem.setPosition(location);
      this.problems.add(problem);
    }
    catch (Exception e)
    {
      ;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void update() throws AbstractDetailedException
  {
    // Problems are cleared before each export, so only errors from the latest run remain. Any
    // failure is recorded as a syntax problem and then rethrown wrapped.
    try
    {
      this.problems.clear();
      this.updater.export(this);
    }
    catch (Exception e)
    {
      this.addSyntaxProblem(e);
      throw new DetailedEditorException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasChildren()
  {
    // Children exist only once content has been set.
    return this.content != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getDisplayText()
  {
    return this.getName();
  }
}
