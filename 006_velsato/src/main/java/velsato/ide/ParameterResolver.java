package velsato.ide;

import velsato.util.plugin.linker.ParameterList;

/**
 * Resolves the parameters of a candidate adjusting output sources.
 */
public interface ParameterResolver {

	/*
	* Resolves parameters etc for given candidate.
	* @param outputSources the prepared output sources that will be filled by resolver
	* @param entry the owner entry
	* @param runtimeList runtime parameters
	* @return returns the prepared output sources
	*/
	public ProjectSource[] resolve(ProjectSource[] outputSources, IProjectEntry entry, ParameterList runtimeList) throws AbstractProjectException, DetailedIdeException;
}
