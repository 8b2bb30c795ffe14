package velsato.ide;


import velsato.editor.VelsaToException2;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.plugin.linker.SourcePosition;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Tries to resolve an error for a specific profile by invoking the
 * linker of this profile in debugger mode.
 */
public final class DebugTarget {

	/*===========================================================================================*
    * Attributes                                                                                *
    *===========================================================================================*/
	
    private static final ResourceBundle resources = 
    	ResourceBundleFactory.getResourceBundle(
    			"velsato.framework.linker.debugger"
    	);

	private SourcePosition sourcePosition;
	private int errorCode;
	
	
    /*===========================================================================================*
     * Constructor Section                                                                       *
     *===========================================================================================*/
	
	/**
	 * Invokes the linker of the related profile to resolve the source position
	 * of the error at the specified index.
	 * @param project the project
	 * @param factory the linker factory
	 * @param target the target for which the debug information is resolved
	 * @param index the byte index in the output file
	 * @param error the error code
	 * @throws DebuggerException if the resolving failed
	 */
	public DebugTarget(Project project, LinkerFactory factory,
			IProjectEntry target, int index, int error) throws DebuggerException {
		// A target is required; without it there is nothing for the linker to resolve against.
		if (target == null) {
			throw new DebuggerException("No target specified!");
		}
		
		// No error resolving for backup archive projects
		ArchiveProjectLayer layer = (ArchiveProjectLayer) 
				project.getProjectLayer("archive");
		// For a backup archive project nothing is resolved and no exception is thrown, so
		// sourcePosition stays null and getErrorInfo() throws later.
		if (layer == null || !layer.isBackup()) {
			// For an abstract profile the profile of the bound device is used,
			// which requires an update of the project
			IProperties properties;
			Profile profile = null, toUse = null;
			// An abstract profile cannot link on its own. If the workspace has no "device" node,
			// or the device profile cannot be created, profile stays null and the abstract profile
			// is used as it is.
			if (project.getProfile().isAbstract()) {
				if (project.getWorkspace().existsPropertyNode("device")) {
					properties = project.getWorkspace().getProperties("device");
					String name = properties.get("name", null),
						build = properties.get("build", null),
						version = properties.get("revision", null);
					
					try {
						profile = ProfileFactory.createProfile(name, version, build);
					} catch (VelsaToException2 e) {
						// Simply ignore in this case
					}
				}
				
				// If a specific profile is used, update all resources for this profile
				if (profile != null) {
					// toUse holds the original profile and is non-null only when a swap happened.
					// It tells the exit paths below to restore that profile.
					toUse = project.getProfile();
					project.setProfile(profile);
					project.update(true);
					// Polls every 100 ms until the rebuild for the swapped profile has finished.
					// Interrupts are swallowed, so the loop ends only when building stops.
					while (project.getBuilder().isBuilding(project)) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							// Simply ignore
						}
					}
				}
			}

			// First request a parameter list for the debugger phase
			ParameterList list;
			// A profile whose linker options have no "debugger" parameter list cannot map output
			// bytes back to source.
			if ((list = project.getProfile().getLinkerOptions()
					.getParameterList("debugger")) == null) {
				if (toUse != null) {
					project.setProfile(toUse);
					project.update(true);
				}
				throw new DebuggerException(resources.getString(
						"error.no.error.resolving.for.this.profile"));
			}
			
			// Now try to start the linker
			try {
				LinkerEntry linker = factory.createLinker(
						project.getProfile().getProtocol(),
						project.getName(),
						project.getArchiveFilePool(),
						project.getMainClassName(),
						project.getMainClassArguments(),
						target,
						list
				);
				linker.execute(true);
				// Maps the byte index in the linker output back to a source position. A null
				// result is reported after the profile is restored.
				this.sourcePosition = linker.getOutput().getSourcePosition(index);
				this.errorCode = error;
			} catch (Exception e) {
				// Any failure in creating or running the linker restores the original profile
				// before rethrowing. Only the message of the cause is kept.
				if (toUse != null) {
					project.setProfile(toUse);
					project.update(true);
				}
				throw new DebuggerException(e.getMessage());
			}
			
			// Finally return to the previous project profile
			if (toUse != null) {
				// The success path restores the profile too, so the project leaves this
				// constructor with the profile it came in with.
				project.setProfile(toUse);
				project.update(true);
			}
			
			// Check if we got an output
			if (this.sourcePosition == null) {
				// No position means the index did not map to any source location.
				throw new DebuggerException(resources.getString(
					"error.cannot.be.allocated"));
			}
		}
	}
	
    /*===========================================================================================*
     * Method Section                                                                            *
     *===========================================================================================*/

	/**
	 * Generates a error message that follows the given template.
	 * @param error the error location
	 * @param template the message template
	 * @return the formatted message
	 */
	public static String formatTemplate(SourceLocation error, String template) {
		String err = error.label;
		// replaceFirst treats '$' in the replacement as a group reference. The '$' of method names
		// is therefore swapped for char 167 and swapped back at the end; for example "access$000"
		// survives intact. A char 167 already present in the template also ends up as '$'.
		String method = error.getMethodName().replace('$', (char)167);
		String filename = error.getFileName();
		String classname = error.getClassName().replace('/', '.');
		int cexp = 0;
		// Nested class names are cut at the first '$': "a/b/Outer$Inner" becomes "a.b.Outer". A
		// '$' at index 0 is left in place.
		if ((cexp = classname.indexOf("$")) > 0) {
			classname = classname.substring(0, cexp);
		}
		int line = error.getLine();
		String strRet = template;
		// Each placeholder is replaced only at its first occurrence; later repeats stay literal.
		strRet = strRet.replaceFirst("<source>", filename);
		strRet = strRet.replaceFirst("<class>", classname);
		strRet = strRet.replaceFirst("<error>", err);
		strRet = strRet.replaceFirst("<method>", method);
		// A negative line number is shown as the localized "unknown" text.
		strRet = strRet.replaceFirst("<line>", (line >= 0) ? 
				String.valueOf(line) : resources.getString("unknown"));
		
		strRet = strRet.replace((char)167, '$');
		return strRet;
	}


    /*===========================================================================================*
     * Helper Methods                                                                           *
     *===========================================================================================*/
    
	/**
	 * Maps an error code to an error name.
	 * @param error the error code
	 * @return String the corresponding error name or the localized unknown error text
	 * if the code is out of range
	 */
	private static String errorName(int error){
		// The array index is the error code, so the order must not change and new names can only
		// be appended. Codes 0 to 37 are covered.
		String error_names[] = {
			"Unknown Error",
			"HandleError",
			"NullPointerException",
			"OutOfMemoryError",
			"BytecodeNotAvailableError",
			"BytecodeNotSupportedError",
			"BytecodeNotDefinedError",
			"ArithmeticException",
			"NegativeArraySizeException",
			"UnsupportedArrayTypeError",
			"ArrayIndexOutOfBoundsException",
			"ClassCastError",
			"NoCodeError",
			"WaitForMonitorSignal",
			"ExternalNativeError",
			"FatalStackFrameOverflowError",
			"InstantiationException",
			"IllegalMonitorStateException",
			"UnsatisfiedPrelinkError",
			"ClassFormatError",
			"ClassTooBigError",
			"PreLinkError",
			"PreLinkedUnresolvedError",
			"UnsupportedConstantTypeError",
			"MalformatedDescriptorError",
			"RuntimeRefTableOverrunError",
			"NoSuchFieldError",
			"IllegalAccessError",
			"NoSuchMethodError",
			"TooMuchParametersError",
			"ThrowFinalError",
			"NoClassDefFoundError",
			"IndexOutOfBoundsException",
			"ArrayDimensionError",
			"DeadlockError",
			"IncompatibleClassChangeError",
			"NotImplementedError",
			"WatchdogError"
		};
		try{
			return error_names[error];
		} catch (ArrayIndexOutOfBoundsException e){
			// Negative codes and codes of 38 or more fall back to the localized unknown-error
			// text.
			return resources.getString("error.unknown");
		}
	}

    /*===========================================================================================*
     * Getter/Setter Methods                                                                     *
     *===========================================================================================*/

	
	/**
	 * Returns the error info if one has been found.
	 * @return the SourceLocation of the error
	 * @throws DebuggerException if no error info is available
	 */
	public final SourceLocation getErrorInfo() throws DebuggerException {
		// Reached when the constructor skipped resolution, for example for a backup archive
		// project.
		if (this.sourcePosition == null) {
			throw new DebuggerException();
		}
		return new SourceLocation(this.sourcePosition, errorName(this.errorCode));
	}
}
