package velsato.ide;

import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;

/**
 * This class is the base class for all LinkerEntries.
 * Subclasses need to implement the buildOutput() and
 * execute() methods.
 *
 */
public abstract class LinkerEntry{
	public String                name;
	public IArchiveFilePool      archivePool;
	public String                path;
	public String                label;
	public IProjectEntry           source;
	/**
	 * Null until the entry has produced its archive.
	 */
	public ProjectSource              result = null;
	public boolean               finished = false;

	public ParameterList          parameters;

	public LinkerEntry(
			String name,
			IArchiveFilePool archivePool,
			String path,
			String label,
			IProjectEntry source,
			ParameterList parameters){

		this.name = name;
		this.archivePool = archivePool;
		this.path = path;
		this.label = label;
		this.source = source;
		this.parameters = parameters;
	}

	/**
	 * Always a one-element array. The element is null while no result has been set.
	 */
	public final ProjectSource[] getResults(){
		return new ProjectSource[]{result};
	}

	/**
	 * Executes this entry.
	 * 
	 */
	public abstract void execute(boolean upto) throws
														LinkerException,
														AbstractProjectException;


	/**
	 * Builds the output of this entry.
	 * 
	 */
	public abstract SourceLocator buildOutput()throws LinkerException;

	/**
	 * Builds the output again on every call, because nothing is cached here.
	 */
	public SourceLocator getOutput()throws LinkerException{
		return buildOutput();
	}
}
