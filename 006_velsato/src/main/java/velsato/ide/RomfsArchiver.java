package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.description.Description;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.profile.Profile;
import velsato.util.project.ProjectInfo;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * An component to create a romfs archive from files and jcar data.
 */
public final class RomfsArchiver
{
    /** Reference to the resource bundle. */
    private static ResourceBundle messages = ResourceBundleFactory
            .getResourceBundle("velsato.framework.archive.romfs");

    /** Set to true if the operation was cancelled. */
    private static volatile boolean cancelled = false;


    /**
     * Creates the romfs entries for the given files.
     * @param context The project entry context
     * @param inputData The list of files to store
     * @param parameterList The linker parameters
     * @param info The project information
     * @return The generated project relevant entries
     * @throws AbstractProjectException
     */
    public static ProjectSource[] createRomfs(
        IProjectEntry context,
        List inputData,
        ParameterList parameterList,
        ProjectInfo info)
        throws AbstractProjectException
    {
        // The flag is static and shared. It is reset here, so a cancel before this call is lost,
        // and one cancel stops every running call.
        cancelled = false;

        // show a progress bar
        IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
        if (progressBar != null)
        {
            // The progress bar is optional. Its maximum is the full input count.
            progressBar.setText(messages.getString("creating.romfs"));
            progressBar.setMaximum(inputData.size());
            progressBar.setMinimum(0);
            progressBar.setProgress(0);
        }

        String architecture = parameterList.get("architecture", ""); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            // Only architectures starting with "bft", in any case, are supported. All others get
            // the not-supported failure below.
            if (architecture.toLowerCase().startsWith("bft"))
            {
                // create an jcar archive and write it
                JcarWriter archive = JcarFormatFactory.createFormat(
                    3,
                    info.getTitle() + "(romfs)");
                // Plain files and scanned directories are added under this root entry.
                Jcar3Entry root =JcarFormatFactory.createJcar(
                		archive.getVersion(), "/", new File("/"), false);
                archive.setEntry(root);
                boolean writtenFiles = false;
                List answer = new ArrayList();

                int i = 0;
                // Inputs that start with these magic bytes are already jcar archives. They become
                // their own resources instead of being packed.
                byte[] jcar = new byte[] { 0x4a, 0x43, 0x41, 0x52 };
                for (Iterator it = inputData.iterator(); it.hasNext();)
                {
                    if (cancelled)
                    {
                        return null;
                    }

                    File file = (File) it.next();
                    if (progressBar != null)
                    {
                        progressBar.setProgress(i);
                        progressBar.setAlternativeText(file.getName());
                    }

                    // A non-negative header field means the magic matched.
                    if (readHeaderField(file, jcar) >= 0)
                    {
                        // If the read fails, the file falls through and is packed like any other
                        // file.
                        byte[] buf = readFileBytes(file);
                        if (buf != null)
                        {
                            // it is a *.jcar file
                            ByteResource res = new ByteResource("", buf, context);
                            EditorFlags handle = res.properties;
                            if (handle instanceof EditorFlags)
                            {
                                ((EditorFlags) handle).dirty = true;
                            }

                            // set some default info from the project
                            ProjectKey key = handle.getModel();
                            // Project title, author address and description are copied into each
                            // resource's key.
                            key.groupId = info.getTitle();
                            key.artifactId = info.getAuthorAddress();
                            Description description = info.getDescriptionMap();
                            if (description != null)
                            {
                                key.kind = description.get();
                            }
                            answer.add(res);

                            if (cancelled)
                            {
                                return null;
                            }

                            // Skips packing this file. The progress index is not advanced either.
                            continue;
                        }
                    }
                    if (cancelled)
                    {
                        return null;
                    }

                    writtenFiles = true;
                    // The progress index counts only files packed into the archive.
                    i++; 

                    Jcar3Entry entry = null;
                    // Directories are passed to archive.scan with the root. Plain files become one
                    // entry named by their file name.
                    if (file.isDirectory())
                    {
                    	archive.scan(root, file);
                    }
                    else
                    {
                        entry = JcarFormatFactory.createJcar(archive
                            .getVersion(), file.getName(), file, true);
                        root.addChild(entry);
                    }

                    if (cancelled)
                    {
                        return null;
                    }
                }

                // The romfs resource exists only if at least one file was packed. If every input
                // was a jcar file, only those resources are returned.
                if (writtenFiles)
                {
                    byte[] buf = null;

                    try
                    {
                        if (cancelled)
                        {
                            return null;
                        }

                        // now store this archive into the project as a ROM Image
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // The archive is serialized in memory, so the whole image is held as one
                        // byte array.
                        archive.write(bout);
                        bout.flush();
                        buf = bout.toByteArray();
                        bout.close();
                    }
                    catch (final IOException ex1)
                    {
                        throw new ProjectFailureException(ex1);
                    }

                    ByteResource res = new ByteResource("romfs1", buf, context);
                    EditorFlags handle = res.getMetadata();
                    if (handle instanceof EditorFlags)
                    {
                        ((EditorFlags) handle).dirty = true;
                    }

                    // set some default info from the project
                    ProjectKey key = handle.getModel();
                    key.groupId = info.getTitle();
                    key.artifactId = info.getAuthorAddress();
                    Description description = info.getDescriptionMap();
                    // The description may be null here; the key's kind is left unset then.
                    if (description != null) 
                    {
                        key.kind = description.get();
                    }
                    answer.add(res);
                }

                if (cancelled)
                {
                    return null;
                }

                // convert list to an array
                return (ProjectSource[]) answer.toArray(new ProjectSource[answer.size()]);
            }
            else
            {
                throw new ProjectFailureException(messages
                    .getString("romfs.operation.not.supported.for.this.device")
                        + " (" + architecture + ")");
            }
        }
        catch (final AbstractProjectException ex)
        {
            // Project exceptions pass through unchanged so they are not wrapped twice.
            throw ex;
        }
        catch (final Exception ex)
        {
            // Any other failure is wrapped with the generic romfs error message.
            throw new ProjectFailureException(
                messages.getString("romfs.operation.error"),
                ex
            );
        }
    }
    

    /**
     * Reads the content of a file into a byte array.
     * @param file The file to read
     * @return The contained data
     */
    private static byte[] readFileBytes(File file)
    {
        // Returns null on any read failure after printing the trace. The stream is closed in every
        // case.
        FileInputStream fin = null;

        try
        {
            fin = new FileInputStream(file);
            byte[] buf = new byte[fin.available()];
            fin.read(buf);
            return buf;
        }
        catch (final FileNotFoundException ex)
        {
            ex.printStackTrace();
            return null;
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (final IOException ex1)
                {
                }
            }
        }
    }


    /**
     * Returns the important header bytes for recognizing the given architecture.
     * @param architecture The target architecture
     * @return "JCBI" for bft, "JCSL" for jcvm
     */
    public static byte[] magicForArchitecture(String architecture)
    {
        // "jcvm8" must match exactly, ignoring case, while any architecture starting with "bft"
        // matches. Other values give null.
        if (architecture.toLowerCase().equals("jcvm8")) {
            return new byte[] { 0x4a, 0x43, 0x53, 0x4c };
        } else if (architecture.toLowerCase().startsWith("bft")) {
            return new byte[] { 0x4a, 0x43, 0x42, 0x49 };
        } else {
            return null;
        }
    }
    

    /**
     * Retrieves the field stored after the magic bytes inside an image header.
     * @param source The precompiled resource
     * @param magic The expected magic bytes
     * @return The requested field or -1 if the magic does not match
     */
    public static int readHeaderField(File source, byte[] magic)
    {
        FileInputStream fin = null;

        try
        {
            fin = new FileInputStream(source);
            // Layout: magic in bytes 0 to 3, then a 16-bit big-endian field in bytes 4 and 5.
            byte[] header = new byte[6];
            fin.read(header);

            // Only magic.length bytes are compared.
            for (int i = 0; i < magic.length; i++) {
                if (header[i] != magic[i]) {
                    return -1;
                }
            }

            // read version
            int result = (header[4] & 0xff) << 8 | (header[5] & 0xff);

            // Example: bytes 0x01 and 0x02 give 258. A missing or unreadable file gives -1, like a
            // magic mismatch.
            return result;
        }
        catch (final FileNotFoundException ex)
        {
            return -1;
        }
        catch (final IOException ex)
        {
            return -1;
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (final IOException ex1)
                {
                }
            }
        }
    }


    /**
     * Returns true if the given file matches the current selected
     * profile's image type and target platform.
     * @param file The file to check
     * @param profile The selected profile
     * @return true or false
     */
    public static boolean matchesProfile(File file, Profile profile)
    {
        // Trailing digits are stripped from the suffix. Example: "bin12" becomes "bin", matched
        // against the lowercased file name.
        String binaryExtension = profile.getBinarySuffix()
            .replaceAll("[0-9]*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (file.getName().toLowerCase().endsWith(binaryExtension))
        {
            String architecture = profile.getLinkerOptions()
                .getParameterList("upload") //$NON-NLS-1$
            	.get("architecture", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // An unknown architecture has no magic, so no file matches.
            byte[] magic = magicForArchitecture(architecture);
            if (magic == null)
            {
                return false;
            }
            else if (readHeaderField(file, magic) >= 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


    /**
     * Cancel the execution of this operation.
     */
    public static void cancel()
    {
        // Only sets the shared flag. createRomfs checks it between steps and returns null.
        cancelled = true;
    }
}
