/*
 * Builds a linked output archive for the Yogi2 target by running a fixed sequence of passes over
 * one shared ClassesPool held in the inherited linker field. execute gathers library filesets,
 * archive entries, the entry point and the ErrorHandler class, applies the math scale patch and
 * the main linker run, then optional passes chosen by parameters. It then writes either a jar or a
 * prelinked archive placed at a free block of the source partition. The debug info collected
 * during execute is later handed out through buildOutput and getOutput.
 */
package velsato.ide;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;

/**
 * Smart-Linker fuer den Yogi2 Prozessor
 */
public final class SmartYogi2Linker extends AbstractSmartLinker {

	/**
	 * Starts null and is only assigned by execute on the debug, non-jar path, so buildOutput
	 * passes null unless that path ran.
	 */
	public LineNumberMapper debugInfo = null;
	
    public SmartYogi2Linker(String linkFile, IArchiveFilePool pool,
                            String path, String label,
                            IProjectEntry parent, ParameterList parameters) 
    { super(linkFile, pool, path, label, parent, parameters); }

    @Override
    public final SourceLocator buildOutput() {
		return new Yogi2SourcePositionResolver(debugInfo);
    }

    /**
     * Every step works on the pool created at the start, so the order of the passes matters; any
     * failure is rethrown as a LinkerException.
     */
    @Override
    public final void execute(boolean debug) throws LinkerException {
        IProgressBar progressBar =ProgressBarManager.getCurrentProgressBar();
        // A missing "architecture" parameter defaults to "", so only a case-insensitive "jar"
        // selects the jar path.
        boolean createJar= parameters.get("architecture","").toLowerCase().equals("jar");
        // A progress bar may be absent, so every update below is guarded by a null check.
        if(null!=progressBar) {
        	progressBar.setMinimum(0);
        	progressBar.setMaximum(15);        	
        	progressBar.setProgress(0);
        }

        try {
        	if (progressBar!=null) progressBar.setText(bundle.getString("linker.searching.references"));
        	//ClassesPool
            log("SmartYogi2Linker: createClassesPool...");
        	
        	linker=new ClassesPool(6);
        	if(null!=progressBar) progressBar.setProgress(1);

        	//FileSets
            log("SmartYogi2Linker: addFileSets...");

            addLibraryFilesets();
        	if(null!=progressBar) progressBar.setProgress(2);
            //Ressourcen
            log("SmartYogi2Linker: collectResources...");
            addArchiveEntries();

        	if(null!=progressBar) progressBar.setProgress(3);
            //MainClass
            log("SmartYogi2Linker: loadMainClass..."+path+" "+label);
            addEntryPoint();
            
        	if(null!=progressBar) progressBar.setProgress(4);

            if (finished) {
                linker.dumpClasses(true);
            }
        	//ErrorHandler
            log("SmartYogi2Linker: loadErrorHandler...");
            // Loaded after the entry point and before the patch and the linker run, so these
            // passes also see the ErrorHandler classes.
            linker.loadClassWith("velsato/system/ErrorHandler",
                new ErrorHandlerRule(linker));

            if(null!=progressBar) progressBar.setProgress(5);
            

            log("SmartLinker: ScalePatch...");
            MathScalePatch scalePatch= new MathScalePatch(linker);
            scalePatch.perform();

            
            //toBeInUse
            log("SmartYogi2Linker: toBeInUse...");
            // Runs after the patch, so the patched code is what later passes and the writer see.
            runLinker();
            
        	if(null!=progressBar) progressBar.setProgress(6);

        	if (progressBar!=null) progressBar.setText(bundle.getString("linker.optimizing.archive"));

        	//Debug-Infos
            if (!createJar && debug) {
                // Built only here, before the shrink and prelink steps change the pool.
                log("SmartYogi2Linker: Create Debug-Infos...");
            	debugInfo= new LineNumberMapper(linker);
            	debugInfo.perform();
                
            	if(null!=progressBar) progressBar.setProgress(8);
            }
            
            //Shrink
            boolean doShrink= parameters.getBoolean("shrink",false);
            // Shrink and the following pass are both off unless their boolean parameters are set.
            if(doShrink) {
                log("SmartYogi2Linker: Shrinking...");
            	UnusedCodeShrinker shrinker= new UnusedCodeShrinker(linker);
            	shrinker.perform();
                if(null!=progressBar) progressBar.setProgress(9);
            }

            //Obfuscate
            boolean doObfuscate= parameters.getBoolean("obfuscate",false);
            if(doObfuscate) {
				log("SmartYogi2Linker: Obfuscating...");
            	ObfuscationOperation obfuscator= new ObfuscationOperation(linker,null);
            	obfuscator.perform();
                if(null!=progressBar) progressBar.setProgress(10);
            }

            // The non-jar path prelinks and writes an archive meant for a partition; the jar path
            // writes a plain jar with a different builder mode.
            if(!createJar) {
                log("SmartYogi2Linker: Prelinking3..."); //Prelinking
            	Yogi2Prelinker link= new Yogi2Prelinker(linker);
            	link.perform();            	
                if(null!=progressBar) progressBar.setProgress(11);

                log("SmartYogi2Linker: archiveWriter...");
        		ContentStore archiveWriter= new ArchiveWriter(null,link);
        		// On this path, debug implies debugInfo was just created, so the listener is
        		// non-null.
        		if(debug) {
	            	archiveWriter.setListener(debugInfo);
        		}
        		if(null!=progressBar) progressBar.setProgress(12);
        		if (progressBar!=null) progressBar.setText(bundle.getString("linker.creating.archive"));

                log("SmartYogi2Linker: archiveCreator...");
                JarBuilder archiveCreator=new JarBuilder(linker,archiveWriter);
                archiveCreator.setMode(3);
                archiveCreator.perform();
        		if(null!=progressBar) progressBar.setProgress(13);

                log("SmartYogi2Linker: newArchiveFile...");
                // The bytes are produced once to learn the size, so a free region large enough can
                // be found before the final placement. With a block size of 512 and a target block
                // of 3, finishAt receives offset 1536.
                int byteLength = archiveWriter.toBytes().length;
                // Requires source to be an ApplicationPartition; otherwise the cast throws and the
                // generic handler below wraps it.
                int blockSize = ((ApplicationPartition) source).getBlockSize();
                int targetBlock = ((ApplicationPartition) source).findFreeSpace(byteLength);
                byte[] data=((ArchiveWriter)archiveWriter).finishAt(targetBlock*blockSize);
                result = new ZipArchive(name, data, targetBlock*blockSize, source);
        		if(null!=progressBar) progressBar.setProgress(14);
            } else {
                log("SmartYogi2Linker: archiveWriter...");
        		ContentStore archiveWriter=new JarArchiveWriter();
        		if(null!=progressBar) progressBar.setProgress(12);

                log("SmartYogi2Linker: archiveCreator...");
                JarBuilder archiveCreator=new JarBuilder(linker,archiveWriter);
                archiveCreator.setMode(2);
                archiveCreator.perform();
        		if(null!=progressBar) progressBar.setProgress(13);

                log("SmartYogi2Linker: newArchiveFile...");
            	// The jar bytes are stored as they are, with no block placement.
            	result= new ByteResource(name, archiveWriter.toBytes(), source);
        		if(null!=progressBar) progressBar.setProgress(14);
        	}

        } catch (FileNotFoundException e) {
            String errorMsg = bundle.getString("error.while.linking.classes");
            throw new LinkerException(errorMsg, e);
        } catch (Exception e) {
            // Any failure other than a missing file also carries the problems the pool recorded,
            // so the caller sees what went wrong during linking.
            ArrayList linkProblems = linker.getLinkerProblems();
            String errorMsg = bundle.getString("error.while.linking.classes");
            throw new LinkerException(errorMsg, linkProblems, e);
        }
        log("SmartYogi2Linker: all done");
    }

    /**
     * Builds a new resolver on each call, reading debugInfo at that moment.
     */
    @Override
	public final SourceLocator getOutput() throws LinkerException {
        return buildOutput();
    }

}
