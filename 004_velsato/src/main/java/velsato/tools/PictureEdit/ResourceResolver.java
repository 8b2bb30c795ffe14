package velsato.tools.PictureEdit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Resolves domain files through a {@link ReflectiveClassLoader}.
 */
public final class ResourceResolver {

private ReflectiveClassLoader resolver;

public ResourceResolver() {
    // One loader per resolver, reused for every file it resolves.
    this.resolver = new ReflectiveClassLoader();
    final HashMap lookup = new HashMap();
}

/**
 * Loads the file of the given domain file and sets the result as its parent.
 *
 * @param fpc Domain file to resolve.
 * @throws FileNotFoundException If the file does not exist.
 * @throws IOException If the file cannot be read.
 */
public final void resolveInto(final JavaDomainFile fpc) throws FileNotFoundException, IOException {
    final ReflectiveClassLoader p = this.resolver;
    // The loaded result replaces the file's parent. Load errors propagate to the caller.
    fpc.setParent(p.loadFile(fpc.getFile()));
}

}
