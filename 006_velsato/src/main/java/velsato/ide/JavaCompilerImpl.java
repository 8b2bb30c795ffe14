package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import velsato.util.file.File;
import velsato.util.library.Library;
import velsato.util.plugin.compiler.AbstractCompilerOption;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.plugin.compiler.CompileProblemPosition;
import velsato.util.plugin.compiler.ICompiler;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;

/**
 * The "java" compiler of CompilerFactoryImpl: compiles a project's Java sources into the class
 * directory with the JDK's compiler (javax.tools), on the IDE's class path (the device API) and
 * the project's libraries. The profile's compiler options are passed on as javac options, a key
 * followed by its value when it has one. javac's messages become the sources' problems.
 */
public final class JavaCompilerImpl implements ICompiler {

  /** Problem lists by source file. */
  private final HashMap problems = new HashMap();

  /** The class files of the last compile. */
  private List resultingFiles;

  private AbstractCompilerOption[] options;

  public final HashMap getProblems() {
    return problems;
  }

  public final List getResultingFiles() {
    return resultingFiles;
  }

  public final void setOptions(AbstractCompilerOption[] options) {
    this.options = options;
  }

  public final boolean compile(IEditableContent[] in, Project project, String fromDirectory, String toDirectory) {
    problems.clear();
    resultingFiles = new ArrayList();
    java.io.File outputDirectory = new java.io.File(project.getPath(), toDirectory);
    outputDirectory.mkdirs();

    // The source files, by their path (a member of a source counts as its file).
    final HashMap sources = new HashMap();
    for (int i = 0; i < in.length; i++) {
      IEditableContent content = in[i];
      while (!(content instanceof FileContent) && content.getParent() instanceof IEditableContent) {
        content = (IEditableContent) content.getParent();
      }
      if (content instanceof FileContent) {
        File file = ((FileContent) content).getFile();
        if (file.getName().endsWith(".java")) {
          sources.put(file.getAbsolutePath(), file);
        }
      }
    }
    if (sources.isEmpty()) {
      return true;
    }

    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    if (javac == null) {
      // A runtime without the compiler: every source gets the problem.
      for (Iterator it = sources.values().iterator(); it.hasNext();) {
        File file = (File) it.next();
        addProblem(file, "No Java compiler in this Java runtime (a JDK is needed)", -1, -1, -1, true);
      }
      return false;
    }

    List arguments = new ArrayList();
    arguments.add("-d");
    arguments.add(outputDirectory.getAbsolutePath());
    arguments.add("-classpath");
    arguments.add(getClassPath(project));
    for (int i = 0; options != null && i < options.length; i++) {
      arguments.add(options[i].key);
      if (options[i].value != null && options[i].value.length() > 0) {
        arguments.add(options[i].value);
      }
    }

    DiagnosticCollector diagnostics = new DiagnosticCollector();
    StandardJavaFileManager standardManager = javac.getStandardFileManager(diagnostics, Locale.getDefault(), null);
    // Each class file is written beside its source's record, so it depends on that source.
    final HashMap outputs = new HashMap();
    JavaFileManager fileManager = new ForwardingJavaFileManager(standardManager) {
      @Override
      public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
          FileObject sibling) throws IOException {
        JavaFileObject output = super.getJavaFileForOutput(location, className, kind, sibling);
        if (sibling != null) {
          outputs.put(output.toUri(), new java.io.File(sibling.toUri()).getAbsolutePath());
        }
        return output;
      }
    };

    List files = new ArrayList();
    for (Iterator it = sources.values().iterator(); it.hasNext();) {
      files.add(it.next());
    }
    boolean compiled;
    try {
      compiled = javac.getTask(null, fileManager, diagnostics, arguments, null,
          standardManager.getJavaFileObjectsFromFiles(files)).call().booleanValue();
      fileManager.close();
    } catch (IOException e) {
      compiled = false;
    } catch (RuntimeException e) {
      // An option javac does not know
      for (Iterator it = sources.values().iterator(); it.hasNext();) {
        addProblem((File) it.next(), e.getMessage(), -1, -1, -1, true);
      }
      return false;
    }

    for (Iterator it = diagnostics.getDiagnostics().iterator(); it.hasNext();) {
      Diagnostic diagnostic = (Diagnostic) it.next();
      if (diagnostic.getSource() == null || diagnostic.getKind() == Diagnostic.Kind.NOTE) {
        continue;
      }
      File file = (File) sources.get(new java.io.File(((JavaFileObject) diagnostic.getSource()).toUri()).getAbsolutePath());
      if (file != null) {
        addProblem(file, diagnostic.getMessage(Locale.getDefault()), (int) diagnostic.getLineNumber(),
            (int) diagnostic.getStartPosition(), (int) diagnostic.getEndPosition(),
            diagnostic.getKind() == Diagnostic.Kind.ERROR);
      }
    }

    long now = System.currentTimeMillis();
    for (Iterator it = sources.values().iterator(); it.hasNext();) {
      ((File) it.next()).setLastCompileTime(now);
    }
    // The class files written, marked as made from their sources (CompilerManager deletes the
    // ones of sources that are gone).
    for (Iterator it = outputs.keySet().iterator(); it.hasNext();) {
      java.net.URI uri = (java.net.URI) it.next();
      File classFile = new File(new java.io.File(uri));
      File source = (File) sources.get(outputs.get(uri));
      if (classFile.exists() && source != null) {
        classFile.setCompilerModificationTime(source.lastModified());
        classFile.setDepends(source);
        classFile.setReadonly(true);
        classFile.setTemporary(true);
        resultingFiles.add(classFile);
      }
    }
    return compiled;
  }

  /**
   * The IDE's own class path, which holds the device API, and the project's libraries.
   */
  private static String getClassPath(Project project) {
    StringBuffer path = new StringBuffer(System.getProperty("java.class.path", ""));
    for (Iterator it = project.getAllLibraries().values().iterator(); it.hasNext();) {
      Library library = (Library) it.next();
      if (library.getPath() != null) {
        path.append(java.io.File.pathSeparator).append(library.getPath());
      }
    }
    return path.toString();
  }

  /**
   * Adds a problem of the source; begin and end are offsets in the source (end exclusive, -1 when
   * javac gives none).
   */
  private void addProblem(File file, String message, int line, int begin, int end, boolean error) {
    CompileProblem problem = new CompileProblem();
    if (error) {
      problem.setError();
    } else {
      problem.setWarning();
    }
    problem.setFile(file);
    problem.setMessage(message);
    // The position's end is inclusive.
    problem.setPosition(new CompileProblemPosition(line, begin, (end > begin) ? end - 1 : begin));
    List list = (List) problems.get(file);
    if (list == null) {
      problems.put(file, list = new ArrayList());
    }
    list.add(problem);
  }
}
