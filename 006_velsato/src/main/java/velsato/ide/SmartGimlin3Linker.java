package velsato.ide;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;

/**
 * Gimlin linker implementation.
 * 
 * Collects the classes reachable from the main class, optionally creates
 * debug information and writes the resulting archive using
 * <code>ClassesPool</code>, <code>JcarArchiveWriter</code> and
 * <code>JarBuilder</code>.
 */
public final class SmartGimlin3Linker extends AbstractSmartLinker {

    /**
     * Debug information created while linking, or null.
     */
    public DebugInfoMapper debugInfo = null;
	/**
	 * Creates a new Linker producing <code>ByteResource</code> with the
	 * name and the source as parameter name and path.
	 * 
	 * @param name the name of the project
	 * @param source the source of the project (the locator of the project)
	 * @param path the class to load and to be started
	 * @param label the label for the class to be loaded
	 * @param resources the resources associated with this project
	 * @param parameters the parameters passed to this linker
	 * @see #getSourceLocator
	 * @see #execute
	 */
	public SmartGimlin3Linker(String name, IArchiveFilePool resources, String source, String path, IProjectEntry label, ParameterList parameters) {
		super(name, resources, source, path, label, parameters);

	}

	/**
	 * Returns a new source locator based on the debug information.
	 * 
	 * @return the sourcelocator of the archive linked
	 */
	@Override
	public final SourceLocator buildOutput() {
    // debugInfo is null unless execute was run with debug info for a non-jar architecture; each
    // call builds a new locator.
    return new SourcePositionResolver(debugInfo);
	}

	/**
	 * Main procedure of the Gimlin linker. Links all classes located in the
	 * filesets starting at the main class and creates the archive. Debug
	 * information is only created if requested and the architecture is not
	 * "jar".
	 */
	@Override
	public final void execute(boolean debugInfo) throws LinkerException {
		IProgressBar progess = ProgressBarManager.getCurrentProgressBar();
		// Compared case-insensitively; a missing parameter counts as not jar.
		boolean isArchive = parameters.get("architecture", "").toLowerCase().equals("jar"); 

		if (null != progess) {
			progess.setMinimum(0);
			progess.setMaximum(15);
			progess.setProgress(0);
		}
		
		try {
			if (progess != null) {
				progess.setText(bundle.getString("linker.searching.references"));
			}
			
			log("SmartGimlin3Linker: createClassesPool...");
			  // The linker field is set first because every later step and the problem list in the
			  // catch block use it.
			  linker = new ClassesPool(6);

			if (null != progess) {
				progess.setProgress(1);
		    }

			log("SmartGimlin3Linker: addFileSets...");
			addLibraryFilesets();
			if (null != progess) {
				progess.setProgress(2);
			}

			log("SmartGimlin3Linker: collectResources...");
			addArchiveEntries();
		    if (null != progess) {
				progess.setProgress(3);
			}

			log("SmartGimlin3Linker: loadMainClass..." + this.path + " " + this.label);
			addEntryPoint();
			if (null != progess) {
				progess.setProgress(4);
			}

			log("SmartGimlin3Linker: loadErrorHandler...");
			// ErrorHandler is loaded with its own rule on every run, whatever the main class
			// references.
			linker.loadClassWith("velsato/system/ErrorHandler", new ErrorHandlerRule(linker));
			if (null != progess) {
				progess.setProgress(5);
			}

			log("SmartGimlin3Linker: toBeInUse...");
			// Must follow all loading steps above, since it works on the classes added to the
			// pool.
			runLinker();
			if (null != progess) {
				progess.setProgress(6);
			}

			if (progess != null) {
				progess.setText(bundle.getString("linker.optimizing.archive"));
			}
			
		    // Needs the linked pool, so it must stay after runLinker; the jar architecture never
		    // gets debug info.
		    if (!isArchive && debugInfo) {
				log("SmartGimlin3Linker: Create Debug-Infos...");
			      this.debugInfo = new DebugInfoMapper(linker);
			      this.debugInfo.perform();
	              
	              if (null != progess) {
					progess.setProgress(8);
				}
			}
	         
			boolean shrink = parameters.getBoolean("shrink", false);
			boolean obfuscate = parameters.getBoolean("obfuscate", false);
			
			ContentStore creator;
			
			// Non-jar output is prelinked and built in mode 5; jar output skips prelinking and is
			// built in mode 2 with a different writer.
			if (!isArchive) {
				  log("SmartGimlin3Linker: Prelinking3...");
			      Gimlin3Prelinker resolver = new Gimlin3Prelinker(linker);
			      resolver.perform();
	              
	              if (null != progess) {
					progess.setProgress(11);
				}
	
	              log("SmartGimlin3Linker: archiveWriter...");
			      creator = new JcarArchiveWriter(resolver, name);
			      // The boolean parameter shadows the field; when true on this path, the field was
			      // set above.
			      if (debugInfo) {
			    	  creator.setListener(this.debugInfo);
			      }
	
	              if (null != progess) {
					progess.setProgress(12);
				}             
				if (progess != null) {
					progess.setText(bundle.getString("linker.creating.archive"));
				}
			      
	              log("SmartGimlin3Linker: archiveCreator...");
			      JarBuilder archiveCreator = new JarBuilder(linker, creator);
			      archiveCreator.setMode(5);
	              archiveCreator.perform();
	
	              if (null != progess) {
					progess.setProgress(13);
				}
			} else {
			      log("SmartGimlin3Linker: archiveWriter...");
			      creator = new JarArchiveWriter();

	              if (null != progess) {
					progess.setProgress(12);
				}             
			      
	              log("SmartGimlin3Linker: archiveCreator...");
			      JarBuilder archiveCreator = new JarBuilder(linker, creator);
			      archiveCreator.setMode(2);
			      
			      archiveCreator.perform();

	              if (null != progess) {
					progess.setProgress(13);
				}
			}
	              
			log("SmartGimlin3Linker: newArchiveFile...");
	        // The bytes are only complete after the builder has run on the chosen writer.
	        result = new ByteResource(name, creator.toBytes(), source);
	        if (null != progess) {
				progess.setProgress(14);
			}
		} catch (FileNotFoundException ex) {
			String errorMsg = this.bundle.getString("error.while.linking.classes") + "\n" + ex.getLocalizedMessage();
			throw new LinkerException(errorMsg, ex);
    	} catch (Exception ex) {
    		ArrayList problems = this.linker.getLinkerProblems();
    		String errorMsg = this.bundle.getString("error.while.linking.classes") + "\n" + ex.getLocalizedMessage();
    		throw new LinkerException(errorMsg, problems, ex);
    	}

		// Only reached when linking succeeded.
		log("SmartGimlin3Linker: all done");
	}

	/**
	 * Returns a new source locator for the linked archive.
	 */
	@Override
	public final SourceLocator getOutput() throws LinkerException {
		// Builds a new locator on every call.
		return this.buildOutput();
	}
}
