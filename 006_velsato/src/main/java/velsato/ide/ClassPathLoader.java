package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Klasse zum Bearbeiten einer ZIP-Datei, welche auf dem Zielsystem verfuegbare
 * Klassen enthaelt.
 *
 */
public final class ClassPathLoader extends EntrySource {
	/* ------------------------------------------------- Classfieldsdeklr. --- */
	/** Zip-Datei, die Klassen enthaelt. */
	private ZipResourceReader classSource = null;

	/* ----------------------------------------------------- Konstruktoren --- */

	/**
	 * Konstruktor.
	 *
	 * @param classesPool
	 *            Klassen-Pool, von welchem diese Klassen-Datei verwaltet
	 *            wird.
	 * @param file
	 *            Datei, die Klassen enthaelt.
	 * @exception IOException
	 *                beim Lesen der Datei.
	 */
	public ClassPathLoader(ClassesPool classesPool, String file, int flags)
			throws IOException {
		super(classesPool, flags);
		classSource = new ZipResourceReader(file);

		// Needs classSource, so it runs only after the archive has been opened.
		loadLinkerInfos();
	}

	/* ------------------------------------------------------ Interfaces --- */

	@Override
	public final JavaClassFile loadClass(String className)
			throws IOException, NotAClassFileException {
		// Dotted names become slash form, e.g. "java.lang.Object" becomes "java/lang/Object". That
		// form is both the cache key and, with ".class", the archive entry name.
		className = className.replace('.', '/');

		JavaClassFile javaFile = null;

		// Classes already parsed come from the cache and are not read again.
		if ((javaFile = getClassByName(className)) != null) {
			return (javaFile);
		}

		String zipName = className.concat(".class");
		byte data[] = classSource.readEntry(zipName);

		// A missing entry returns null and is not cached, so later requests read the archive
		// again.
		if (data != null) {
			javaFile = container.loadFromStream(this, zipName,
					new ByteArrayInputStream(data),false,
                                        !isPublic());

			// Modifikatoren bei Bedarf uebernehmen
			// (korrespondiert mit isPublic())
			if (isPublic()) {
				// Adds access flag 1 only for public containers, matching the !isPublic() passed
				// to the parser above.
				javaFile.addAccessFlags(1);
			}

			classesByName.put(className, javaFile);
		}

		return (javaFile);
	}

	/*                                                   readResource -> */
	@Override
	public final ResourceFile readResource(String name) {
		byte data[] = this.classSource.readEntry(name);

		// Returns null when the archive has no entry of that name.
		return ((data != null) ? new ResourceFile(this,name,data) : null);
	}

	/*                                                           getName -> */
	@Override
	public final String getName() {
		return classSource.filePath;
	}

} /* End of class ClassPathLoader */
/* ---------------------------------------------------------------- End --- */
