/*
 * Builds a simulator image from the runtime library. execute rejects the "jar" architecture,
 * loads, writes the manifest and stamps a build date into the moct711.properties entry. It then
 * runs ImageBuilder over the ordered classes and stores the image bytes as a ByteResource named
 * after the target. getOutput and buildOutput always throw, so the image is available only through
 * result.
 */
package velsato.ide;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;

/**
 * Build target for the simulator
 */
public final class SimulationTarget extends ArchiveLinker {

    public SimulationTarget(final String name, final IArchiveFilePool files, final String key,
                            final String output, final IProjectEntry folder, final ParameterList args) {
        super(name, files, key, output, folder, args);
    }

    @Override
    public final SourceLocator getOutput() throws LinkerException {
       // Delegates to buildOutput, which always throws a LinkerException with a localized message.
       return buildOutput();
    }
    
    @Override
    public final SourceLocator buildOutput() throws LinkerException {
        throw new LinkerException(GlobalResources.getString("error.no.error.resolving.for.this.target"));
    }

    @Override
    public final void execute(final boolean update) throws LinkerException, AbstractProjectException {
        //get jar-status
        String arch = parameters.get("architecture","");
        boolean done;
        // The check ignores case, so "JAR" also fails. A missing parameter defaults to "" and
        // proceeds.
        if (done = (arch.toLowerCase().equals("jar"))) {
            throw new LinkerException("simulation not supported!");
        }

        // load and writeManifest run before runtimeLibrary is read below.
        load();

        writeManifest();

        try {
            // The build date is stamped before ImageBuilder runs, so the stamped properties entry
            // is part of the image.
            addBuildDate(runtimeLibrary);

            final List temp_1 = runtimeLibrary.orderedClasses;
            final ImageBuilder builder = new ImageBuilder(temp_1, runtimeLibrary.root);
            builder.build(runtimeLibrary);
            String fileName = name;

            byte [] target = builder.image;
            result = new ByteResource(fileName, target, source);
        } catch (Exception e) {
            // Any exception from stamping or building is wrapped, so callers only see
            // LinkerException.
            throw new LinkerException(e);
        }
    }

    /**
     * adds the build date to the moct711.properties entry
     *
     * @param input
     */
    private void addBuildDate(final ClassFileSet input){
        // The pattern yields ten digits (two-digit year, month, day, hour, minute) in the default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
        String d = formatter.format(new Date());
        String buildDate = "BUILDDATE="+d;

        try{
            final List temp_1 = input.orderedClasses;
            Iterator iter = temp_1.iterator();
            ClassFile moct711 = null;
            while(iter.hasNext()) {
                ClassFile curFile = (ClassFile)iter.next();

                String name = curFile.toString();
                // The entry is found by the suffix of its toString value, and the first match
                // wins.
                if (name.endsWith("moct711.properties")){
                    moct711 = curFile;
                    break;
                }
            }
            // Without an existing entry, a new one is created that holds only the BUILDDATE line.
            if (moct711==null){
                //create
                ClassFile buildDateFile = new ClassFile("moct711.properties",buildDate.getBytes());
                input.add(buildDateFile);
            }else{
                input.remove(moct711);

                String content = new String(readContent(moct711));
                // The first occurrence of "BUILDDATE" anywhere in the text is taken. If there is
                // none, the new line is appended after a newline.
                int i = content.indexOf("BUILDDATE");

                if (i<0){
                    content = content.concat("\n"+buildDate);
                }else{
                    int end = i;
                    // The replacement runs from the key to the end of its line and keeps the line
                    // break. Example: "A=1\nBUILDDATE=9\nB=2" gives i = 4 and end = 15, producing
                    // "A=1\n" + buildDate + "\nB=2".
                    while (end < content.length() && content.charAt(end) != '\n' && content.charAt(end) != '\r') {
                        end++;
                    }
                    content = content.substring(0, i) + buildDate + content.substring(end);
                }
                ClassFile buildDateFile = new ClassFile("moct711.properties",content.getBytes());
                input.add(buildDateFile);
            }
        }catch(ConfigurationException fe){
            // A ConfigurationException is only printed to standard output, and execute goes on
            // building.
            System.out.println(fe.getMessage());
        }
    }

    /**
     * read the content of a class
     * @param entry
     * @return
     */
    private static byte[] readContent(final ClassFile entry) {
        // Content comes from one of three sources: memory for unparsed entries, the file itself,
        // or an entry inside an enclosing .jar. Any other case, or an IOException, gives null.
        final String path = entry.fullName;

        if (!entry.parsed) {
            // File can be retrieved from memory
            return entry.bytes;
        }
        BufferedInputStream inputStream = null;
        try {
            File file = new File(path);
            // A path that is not a plain file is treated as a location inside an archive, so the
            // loop walks up to the nearest existing ancestor. Reaching the root gives null.
            if (file.isFile()) {
                // Is a file or a jar-subfile
                FileInputStream fileStream = new FileInputStream(file);
                byte[] temp_1 = new byte[fileStream.available()];
                fileStream.read(temp_1);
                fileStream.close();
                return temp_1;
            } else {
                // Is a jar file ?
                do {
                    file = file.getParentFile();
                    if (file == null) {
                        return null;
                    }
                } while (!file.exists());
            }

            if (file.isFile()) {
                // Check for jar file
                if (file.getName().endsWith(".jar")) {
                    ZipFile jar = new ZipFile(file);
                    try {

                    // The entry name is the part of the path after the jar's absolute path and its
                    // separator. For example, path /lib/a.jar/x/Y.class with jar /lib/a.jar gives
                    // "x/Y.class".
                    String localName = new File(path).getAbsolutePath().substring(file.getAbsolutePath().length() + 1);
                    // Replace backslashes, if neccessary
                    int index;
                    // Zip entry names use forward slashes, so every backslash is replaced, turning
                    // "x\Y.class" into "x/Y.class".
                    index = localName.indexOf('\\');

                    while (index != -1) {
                        localName = localName.substring(0, index) + '/' + localName.substring(index + 1);
                        index = localName.indexOf('\\');
                    }

                    ZipEntry xentry = jar.getEntry(localName);
                    inputStream = new BufferedInputStream(jar.getInputStream(xentry));
                    byte[] temp_2 = new byte[inputStream.available()];
                    inputStream.read(temp_2);
                    inputStream.close();
                    return temp_2;
                    } finally {
                        // The jar is closed in finally, even when reading the entry throws.
                        jar.close();
                    }
                } else {
                    // An existing ancestor that is a file but not a .jar gives null.
                    return null;
                }

            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }
}
