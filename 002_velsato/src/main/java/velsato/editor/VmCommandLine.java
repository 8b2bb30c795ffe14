/*
 * collects the pieces of a command that starts a new Java VM and turns them into that command's
 * argument array or into a readable listing. Class path entries, ext dirs and library paths are
 * kept once each in insertion order, while options and program arguments keep duplicates. toArgs
 * emits them in a fixed order: the java binary, -Djava.ext.dirs, -Djava.library.path, options,
 * -classpath with its joined entries, the main class, then program arguments.
 */
package velsato.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class VmCommandLine
{
    /**
     * taken from java.home of the running VM, so the new VM runs on the same Java installation.
     */
    private static final String javaExecutable = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    private List classPath = new ArrayList();
    private List extDirs = new ArrayList();
    private List libraryPaths = new ArrayList();
    public String mainClass;
    private List programArgs = new ArrayList();
    private List options = new ArrayList();

    public final void addClassPath(String classPath)
    {
        // only ';' splits the input; e.g. a.jar;b.jar;a.jar adds a.jar and b.jar once each, and
        // StringTokenizer skips empty pieces between separators.
        if (classPath.indexOf(";") >= 0)
        {
            StringTokenizer tokenizer = new StringTokenizer(classPath, ";");
            while (tokenizer.hasMoreTokens())
            {
                String entry = tokenizer.nextToken();
                if (!this.classPath.contains(entry))
                    this.classPath.add(entry);
            }
        } else
        if (!this.classPath.contains(classPath))
            this.classPath.add(classPath);
    }

    /**
     * a specification version not starting with 1. counts as Java 9 or later; e.g. on 1.8 lib is
     * stored in extDirs, while on 17 lib followed by the file separator and * joins the class path
     * as a wildcard entry.
     */
    public final void addExtDir(String extDir)
    {
        // Java 9 and later refuse -Djava.ext.dirs: there the directory's jars join the class path
        if (!System.getProperty("java.specification.version").startsWith("1."))
            addClassPath(extDir + File.separator + "*");
        else if (!extDirs.contains(extDir))
            extDirs.add(extDir);
    }

    public final void addLibraryPath(String libraryPath)
    {
        if (!libraryPaths.contains(libraryPath))
            libraryPaths.add(libraryPath);
    }

    public final void addProgramArg(String arg)
    {
        programArgs.add(arg);
    }

    public final void addOption(String option)
    {
        options.add(option);
    }

    private String joinClassPath()
    {
        String classPathString = "";
        String entry;
        String pathSeparator;
        // the update clause runs after the body, so every entry gets a trailing separator: a and b
        // give a:b: where the separator is ':'.
        for (Iterator iterator = classPath.iterator(); iterator.hasNext(); classPathString = classPathString + entry + pathSeparator)
        {
            entry = (String)iterator.next();
            pathSeparator = File.pathSeparator;
        }

        return classPathString;
    }

    /**
     * mainClass is appended without a check, so it is expected to be set before this call.
     */
    public final String[] toArgs()
    {
        List args = new ArrayList();
        args.add(javaExecutable);
        // the joined ext dirs and the joined library paths are each one -D argument, while the
        // class path takes two, the flag and its value.
        if (!extDirs.isEmpty())
            args.add(joinExtDirs());
        if (!libraryPaths.isEmpty())
            args.add(joinLibraryPaths());
        if (!options.isEmpty())
            args.addAll(options);
        if (!classPath.isEmpty())
        {
            args.add("-classpath");
            args.add(joinClassPath());
        }
        args.add(mainClass);
        if (!programArgs.isEmpty())
            args.addAll(programArgs);
        String commandLineArray[] = new String[args.size()];
        // copied one by one into a String array, since the raw List holds plain Objects.
        for (int i = 0; i < commandLineArray.length; i++)
            commandLineArray[i] = (String)args.get(i);

        return commandLineArray;
    }

    private String joinExtDirs()
    {
        String extDirsString = "-Djava.ext.dirs=";
        String entry;
        String pathSeparator;
        for (Iterator iterator = extDirs.iterator(); iterator.hasNext(); extDirsString = extDirsString + entry + pathSeparator)
        {
            entry = (String)iterator.next();
            pathSeparator = File.pathSeparator;
        }

        return extDirsString;
    }

    private String joinLibraryPaths()
    {
        String libraryPathsString = "-Djava.library.path=";
        String entry;
        String pathSeparator;
        for (Iterator iterator = libraryPaths.iterator(); iterator.hasNext(); libraryPathsString = libraryPathsString + entry + pathSeparator)
        {
            entry = (String)iterator.next();
            pathSeparator = File.pathSeparator;
        }

        return libraryPathsString;
    }

    /**
     * splits a joined list on File.pathSeparator into one entry per line, each indented by two
     * spaces; the trailing separator yields no empty line, and a -D prefix stays on the first
     * entry, e.g. -Djava.library.path=/x:/y: gives the lines -Djava.library.path=/x and /y.
     */
    private static String indent(String entriesString)
    {
        String indented = "";
        for (StringTokenizer tokenizer = new StringTokenizer(entriesString, File.pathSeparator); tokenizer.hasMoreTokens();)
        {
            String entry = tokenizer.nextToken();
            indented = indented + "  " + entry + "\n";
        }

        return indented;
    }

    /**
     * a section appears only when it is non-empty; ext dirs and options get no heading line, so
     * they follow the previous section directly.
     */
    public final String toString()
    {
        String description = "VmCommandLineParameters:\n";
        String entry;
        if (!classPath.isEmpty())
        {
            description = description + "CLASS_PATH:\n";
            description = description + indent(joinClassPath());
        }
        if (!extDirs.isEmpty())
        {
            description = description + "";
            description = description + indent(joinExtDirs());
        }
        if (!libraryPaths.isEmpty())
        {
            description = description + "LIBRARY_PATH:\n";
            description = description + indent(joinLibraryPaths());
        }
        if (!options.isEmpty())
        {
            description = description + "";
            for (Iterator iterator = options.iterator(); iterator.hasNext();)
            {
                entry = (String)iterator.next();
                description = description + "  " + entry + "\n";
            }
        }
        if (mainClass != null)
        {
            description = description + "MAINCLASS:\n";
            description = description + "  " + mainClass + "\n";
        }
        if (!programArgs.isEmpty())
        {
            description = description + "PROGRAMM_ARGS:\n";
            // the argument following one that contains "-lib" is listed split at ';'
            boolean isClassPath = false;
            for (Iterator iterator = programArgs.iterator(); iterator.hasNext();)
            {
                entry = (String)iterator.next();
                if (isClassPath)
                {
                    for (StringTokenizer tokenizer = new StringTokenizer(entry, ";"); tokenizer.hasMoreTokens();)
                    {
                        String singleClassPathEntry = tokenizer.nextToken();
                        description = description + "  " + singleClassPathEntry + "\n";
                    }

                    isClassPath = false;
                } else
                {
                    description = description + "  " + entry + "\n";
                }
                // checked after the entry is printed, so the flag affects only the following
                // argument; e.g. -lib then a;b lists -lib, a and b on separate lines.
                if (entry.contains("-lib"))
                    isClassPath = true;
            }

        }
        return description;
    }
}
