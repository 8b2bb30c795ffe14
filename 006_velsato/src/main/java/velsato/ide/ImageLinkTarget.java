/*
 * Linker target that builds a ROM resource from the runtime library. execute loads the input,
 * writes the manifest, links the classes with RomSourceWriter and stores the bytes as a
 * ResourceEntry in result. Output resolving is not offered, so getOutput and buildOutput always
 * throw.
 */
package velsato.ide;

import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;

public final class ImageLinkTarget extends ArchiveLinker {

	public ImageLinkTarget(
			String name,
			IArchiveFilePool pool,
			String inputPath,
			String outputPath,
			IProjectEntry entry,
			ParameterList parameters)
	{
		super(name, pool, inputPath, outputPath, entry, parameters);
	}

	public final SourceLocator buildOutput() throws LinkerException {
		throw new LinkerException(GlobalResources.getString("error.no.error.resolving.for.this.target"));
	}

	public final void execute(boolean simulate) throws LinkerException, AbstractProjectException {
		// A jar architecture parameter, in any letter case, is refused before anything is loaded.
		boolean jarFlag = parameters.get("architecture", "").toLowerCase().equals("jar");
		if (jarFlag)
			throw new LinkerException("simulation not supported!");
		load();
		writeManifest();
		try {
			RomSourceWriter writer = new RomSourceWriter();
			// Clearing the log first means an error report holds only this link's messages.
			MessageLog.clear();
			writer.linkClasses(runtimeLibrary);
			int entry = RomSourceWriter.absentIndex(), currentRomOffset = 0, i;
			ApplicationPartition romFile = (ApplicationPartition)source;
			romFile.findFreeSpace(entry);
			i = 0;
			byte[] data = writer.getBytes();
			result = new ResourceEntry(this.name, data, source);            
		} catch (AbstractProjectException exc) {
			throw exc;
		} catch (Exception exc) {
			List msgs = MessageLog.getMessages(2);
			String errMsg = "";
			for (Iterator it = msgs.iterator(); it.hasNext(); ) {
				String msg = it.next().toString();
				if (msg.startsWith("### ERROR "))
					msg = msg.substring("### ERROR ".length());
				errMsg += msg + "\n";
			}
			if (errMsg.length() == 0)
				errMsg = exc.getLocalizedMessage();
			throw new LinkerException(errMsg, exc);
		}
	}

	public final SourceLocator getOutput() throws LinkerException {
		return buildOutput();
	}
}
