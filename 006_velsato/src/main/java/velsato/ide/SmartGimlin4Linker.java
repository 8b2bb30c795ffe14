/*
 * Runs a link that gathers classes and resources from archive files into a ClassesPool, loads the
 * entry point and the velsato/system/ErrorHandler class, and runs the base linking step. It then
 * turns the pool into archive bytes stored in result. The architecture option chooses the output.
 * "jar" writes a plain JAR through JarArchiveWriter. Any other value reads META-INF/builtin.jcxml,
 * builds linked content and a stack-trace table, and writes through a JarBuilder in mode 6. With
 * debug set on that second path, the linked ProgramConfig is kept for getOutput.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.xml.XMLException;

public final class SmartGimlin4Linker extends AbstractSmartLinker
{
  /**
   * Null until execute runs with debug on the non-JAR path; getOutput then wraps null.
   */
  public ProgramConfig errorTracingInfo = null;

  public SmartGimlin4Linker(String mainClassName, IArchiveFilePool files, String mainMethodName, String fileName, IProjectEntry referenceFile, ParameterList options)
  {
    super(mainClassName, files, mainMethodName, fileName, referenceFile, options);
  }

  @Override
  public final SourceLocator buildOutput()
  {
    return new SourcePositionProvider(this.errorTracingInfo);
  }

  @Override
  public final void execute(boolean debug)
    throws LinkerException
  {
    IProgressBar progress = ProgressBarManager.getCurrentProgressBar();
    // The comparison ignores case, so "JAR" also selects the plain JAR path; a missing option
    // defaults to the empty string and selects the other path.
    boolean buildJar = this.parameters.get("architecture", "").toLowerCase().equals("jar");

    // Every progress call is guarded, since the current progress bar can be null.
    if (null != progress) {
      progress.setMinimum(0);
      progress.setMaximum(17);

      progress.setProgress(0);
    }

    try
    {
      if (progress != null) {
        progress.setText(bundle.getString("linker.searching.references"));
      }
      log("SmartGimlin4Linker: createClassesPool...");
      this.linker = new ClassesPool(6);

      if (null != progress) {
        progress.setProgress(1);
      }
      log("SmartGimlin4Linker: addFileSets...");
      addLibraryFilesets();

      if (null != progress) {
        progress.setProgress(2);
      }
      log("SmartGimlin4Linker: collectResources...");
      addArchiveEntries();

      if (null != progress) {
        progress.setProgress(3);
      }
      log("SmartGimlin4Linker: loadMainClass..." + this.path + " " + this.label);
      addEntryPoint();

      if (null != progress) {
        progress.setProgress(4);
      }
      log("SmartGimlin4Linker: loadErrorHandler...");
      this.linker.loadClassWith("velsato/system/ErrorHandler", new ErrorHandlerChecker(this.linker));

      if (null != progress) {
        progress.setProgress(5);
      }
      log("SmartGimlin4Linker: toBeInUse...");
      runLinker();

      if (null != progress) {
        progress.setProgress(6);
      }

      log("SmartGimlin4Linker: externalLinkerInfos...");

      // Failures of the resource check are swallowed, so linking goes on and step 7 is only
      // reported when perform succeeds.
      ResourceChecker extCheck = new ResourceChecker(this.linker, true);
      try {
        extCheck.perform();

        if (null != progress)
          progress.setProgress(7);
      }
      catch (LinkException e)
      {
      }
      catch (Exception e) {
      }
      if (progress != null) {
        progress.setText(bundle.getString("linker.optimizing.archive"));
      }

      ContentStore writer = null;

      ResourceFile builtinJcxml = null;
      if (!buildJar) {
        log("SmartGimlin4Linker: loadBuiltinJcxml...");
        try {
          builtinJcxml = this.linker.getResource("META-INF/builtin.jcxml");
        }
        catch (FileNotFoundException e) {
          // This LinkException reaches the generic catch at the end and is wrapped together with
          // the linker problems.
          throw new LinkException("META-INF/builtin.jcxml not found!");
        }
        // The description is removed from the pool after it is read, so the later JarBuilder,
        // which works on this pool, does not receive it.
        this.linker.removeResource("META-INF/builtin.jcxml");

        if (null != progress) {
          progress.setProgress(8);
        }
        log("SmartGimlin4Linker: loadPreloadInfos...");
        ByteArrayInputStream trans = new ByteArrayInputStream(builtinJcxml.content);
        ProgramConfig program = null;
        try {
          // An XMLException is rethrown as a LinkException naming the file.
          program = ProgramConfigReader.read(trans);
        }
        catch (XMLException e) {
          trans.close();
          throw new LinkException("META-INF/builtin.jcxml mismatch!");
        }
        trans.close();

        if (null != progress) {
          progress.setProgress(9);
        }
        log("SmartGimlin4Linker: createPreloadInfos...");
        ConnectionHolder connectionHolder = new ConnectionHolder(this.linker, program);
        connectionHolder.perform();

        if (null != progress) {
          progress.setProgress(10);
        }
        log("SmartGimlin4Linker: Link...");
        // ArchiveContent is built from the ProgramConfig that ConnectionHolder produced, and that
        // same object becomes errorTracingInfo when debug is set.
        ArchiveContent output = new ArchiveContent(connectionHolder.connection, false);
        output.build();

        if (null != progress) {
          progress.setProgress(11);
        }
        if (debug) {
          log("SmartGimlin4Linker: buildErrorTracing...");
          this.errorTracingInfo = connectionHolder.connection;

          if (null != progress) {
            progress.setProgress(12);
          }
        }

        log("SmartGimlin4Linker: archiveWriter...");

        // builtin descriptions created before this day get the older archive writer
        Date cutDay = new Date(107, 9, 18, 0, 0);
        long timeLimit = cutDay.getTime();

        if (program.startTime < timeLimit)
          writer = new ArchiveBuilder(output, this.name);
        else
          writer = new ArchiveBuilder(output, this.name);
        if (null != progress) {
          progress.setProgress(13);
        }
        if (progress != null) {
          progress.setText(bundle.getString("linker.creating.archive"));
        }
        log("SmartGimlin4Linker: optionalStackTrace...");
        JcstWriter codeWriter = new JcstWriter(program);
        // The stack-trace bytes are added to the pool as application.jcst before JarBuilder runs,
        // so they are packed with the other resources.
        codeWriter.perform();

        ResourceFile resource = new ResourceFile(null, "application.jcst", codeWriter.bytes);
        this.linker.putResource(resource);

        if (null != progress) {
          progress.setProgress(14);
        }
        log("SmartGimlin4Linker: archiveCreator...");
        JarBuilder jar = new JarBuilder(this.linker, writer);
        jar.setMode(6);
        jar.perform();
        if (null != progress) {
          progress.setProgress(15);
        }

      }
      else
      {
        log("SmartGimlin4Linker: archiveWriter...");
        // The JAR path skips the jcxml, linking and stack-trace steps and reports only 13 and 15.
        writer = new JarArchiveWriter();

        if (null != progress) {
          progress.setProgress(13);
        }

        log("SmartGimlin4Linker: archiveCreator...");
        JarBuilder creator = new JarBuilder(this.linker, writer);
        creator.setMode(2);
        creator.perform();

        if (null != progress) {
          progress.setProgress(15);
        }
      }

      this.log("SmartGimlin4Linker: newArchiveFile...");
      // Both paths leave their bytes in writer; result pairs them with the linker's name and
      // source.
      this.result = new ByteResource(this.name, writer.toBytes(), this.source);
      if (null != progress) {
        progress.setProgress(16);
      }
    }
    catch (FileNotFoundException e)
    {
      // A FileNotFoundException is wrapped without the problem list; any other exception carries
      // the pool's linker problems.
      throw new LinkerException(this.bundle.getString("error.while.linking.classes") + "\n" + e.getLocalizedMessage(), e);
    }
    catch (Exception e)
    {
      ArrayList linkerProblems = this.linker.getLinkerProblems();
      throw new LinkerException(this.bundle.getString("error.while.linking.classes") + "\n" + e.getLocalizedMessage(), linkerProblems, e);
    }

    this.log("SmartGimlin4Linker: all done");
  }

  @Override
  public final SourceLocator getOutput()
    throws LinkerException
  {
    // Delegates to buildOutput, so each call creates a new SourcePositionProvider over the current
    // errorTracingInfo.
    return buildOutput();
  }
}
