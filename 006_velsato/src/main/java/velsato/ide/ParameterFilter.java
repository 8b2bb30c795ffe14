package velsato.ide;

import velsato.util.plugin.linker.ParameterList;

/**
 * Chooses a ParameterResolver from an entry name, or leaves the sources unchanged.
 */
public final class ParameterFilter{

	/**
	 * Lets the {@link ParameterResolver} that {@link ComponentFactory} returns
	 * for the upper-cased name of the entry process the sources.
	 * @param sources The sources to be processed
	 * @param file The entry whose name selects the resolver
	 * @param params The parameters passed to the resolver
	 * @return The resolved sources, or the given sources if the entry is null,
	 * has no name or no resolver is registered for it
	 * @throws AbstractProjectException if the resolver fails
	 * @throws DetailedIdeException if the resolver fails
	 */
	public static ProjectSource[] filterParameters(final ProjectSource[] sources, final IProjectEntry file,
		final ParameterList params) throws AbstractProjectException, DetailedIdeException{
		// Determines any replacement
		final ParameterResolver resolver;
		// A null entry returns the given array itself.
		if(file==null)
			return sources;
		else{
			String val=file.getName();
			// The name is upper-cased before lookup, so "main.java" selects the resolver
			// registered as "MAIN.JAVA".
			if(val!=null&&(resolver=ComponentFactory.create(val.toUpperCase()))!=null){
				return resolver.resolve(sources, file, params);
			}
			else{
				// Returned files as-is without parameter resolution
				return sources;
			}
		}
	}

}
