package velsato.ide;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A ClassesGroup that represents some classes stored within a directory on the
 * local filesystem.
 */
public final class DirFileSet
    extends EntrySource
{
    private final static Log log = LogFactory.getLog("velsato.tools.linker.smart.frame.fileset.DIRFileSet");

    private File directory;

    /**
     * Constructs a new DIRFileSet object.
     * 
     * @param pool
     *            a reference to the Global pool of loaded classes and resources.
     * @param path
     *            The path an which classes in that set are stored.
     * @param accessFlags
     *            the access flags passed on to the container.
     * @throws FileNotFoundException
     *             when the path is not a directory
     */
    public DirFileSet(ClassesPool pool, String path, int accessFlags)
        throws FileNotFoundException
    {
        super(pool, accessFlags);

        // Rejecting null here keeps the append below from turning a null path into the text
        // "null/".
        if (path == null) throw new NullPointerException();

        // Assure consistent path rep: Path equals directory name! Not more, Not
        // less!
        if (!path.endsWith("/"))
            path += "/";

        // The path always ends with "/" at this point, so "classes" and "classes/" name the same
        // set.
        directory = new File(path);
        // ------- prohibit non-existent classpaths -------
        if (directory.exists() && directory.isDirectory())
        {
            // Runs only once the directory is known to exist.
            loadLinkerInfos();
        }
        else
        {
            throw new FileNotFoundException("Classpath " + path + " not found!");
        }
    }

    /**
     * Returns the absolute path of this file set's directory.
     */
    @Override
    public final String getName()
    {
        return directory.getAbsolutePath();
    }

    /**
     * Loads a Java class from this file set and returns it parsed.
     * 
     * @param className
     *            the name of the class to load, in regular form, e.g.,
     *            <CODE>Hello.class</CODE>
     * 
     * @see JavaClassFile
     */
    private final JavaClassFile loadFromFile(String className)
        throws IOException, NotAClassFileException
    {
        JavaClassFile classFile;
        // File drops the trailing slash from its path, so the separator is added again before the
        // class name.
        String fileName = directory.getAbsolutePath().concat("/").concat(
                className);
        classFile = container.load(this, fileName, !isPublic());

        // A null result from the container is treated as an error, not as "not found".
        if (classFile == null) throw new NullPointerException();
        // For a public set, every class loaded from it gets access flag 1 added.
        if (isPublic()) classFile.addAccessFlags(1);
        classesByName.put(classFile.getClassName(), classFile);
        return classFile;
    }

    @Override
    public final JavaClassFile loadClass(String className) throws IOException,
            NotAClassFileException
    {
        JavaClassFile classFile;
        String shortName;
        // For example, "com.acme.Pancake" becomes "com/acme/Pancake", the key used for the lookup
        // and, once ".class" is added, the relative file path.
        shortName = className.replace('.', '/');
        log.debug("loadClassByName(): \"" + shortName + "\"... ");
        // 1. Already loaded into classesByName? Return
        if ((classFile = getClassByName(shortName)) != null)
        {
            log.debug("found in classespool!");
            return classFile;
        }
        className = shortName.concat(".class");

        /*
         * 2. Not found: Now see if it is a file. File's file path comes from
         * classname.
         */
        try
        {
            // Only a missing file is swallowed, so it returns null; any other IOException reaches
            // the caller.
            classFile = loadFromFile(className);
        }
        catch (java.io.FileNotFoundException fnfe)
        {}
        if (classFile != null)
        {
            log.debug("load as file!");
            return classFile;
        }
        /*
         * 3. Not found. Return null -> Class not found.
         */
        log.debug("non-findable!");
        return null;
    }

    /**
     * Reads a class file or resource (whatever's stored with a classes group)
     * from the classesGroup.
     * 
     * @return a ResourceFile instance if that resource could be honoured, or
     *         <code>null</code>, if it was not found.
     * 
     * @param resourcePathName
     *            The package- and classfilename, e.g.
     *            <CODE>com.acme.Pancake.class</CODE>
     */
    @Override
    public final ResourceFile readResource(String resourcePathName)
    {
        try
        {
            // The name is appended unchanged, so dots in it are not turned into slashes.
            String fileName = directory.getAbsoluteFile().toString().concat(
                    "/").concat(resourcePathName);
            BufferedInputStream classInputStream = new BufferedInputStream(
                    new FileInputStream(new File(fileName)));
            ByteArrayOutputStream resourceOutStream = new ByteArrayOutputStream();
            byte[] dataBuffer = new byte[4192];
            int bytesRead;
            try
            {
                // copy stream data into buffer
                while ((bytesRead = classInputStream.read(dataBuffer)) >= 0)
                    resourceOutStream.write(dataBuffer, 0, bytesRead);
            }
            finally
            {
                classInputStream.close();
            }
            resourceOutStream.close();
            return new ResourceFile(this, resourcePathName, resourceOutStream
                    .toByteArray());
        }
        catch (java.io.IOException io)
        {
            // Any read failure, including a missing file, is reported as null.
            return null;
        }
    }
}
