package velsato.editor;

/**
 * Names the folder below the "lib" directory that holds the Java libraries of the running
 * operating system ("java.lib.os"; its "native" folder holds the native libraries).
 */
public final class OsNameResolver {

	private OsNameResolver() {
	}

	/**
	 * Returns "windows", "macosx" or "linux" for those systems; any other system gives its
	 * "os.name" in lower case without blanks, for example "sunos".
	 */
	public static String resolve() {
		String os = System.getProperty("os.name", "");
		if (os.startsWith("Windows")) {
			return "windows";
		}
		if (os.startsWith("Mac OS")) {
			return "macosx";
		}
		if (os.startsWith("Linux")) {
			return "linux";
		}
		return os.toLowerCase().replace(" ", "");
	}
}
