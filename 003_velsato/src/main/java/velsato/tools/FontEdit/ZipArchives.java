package velsato.tools.FontEdit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 *  Utilities to read, write and modify ZIP archive files.
 */
public final class ZipArchives
{
    /**
     *  Loads a ZIP archive from the given path and returns all entries
     *  as a Map. An empty file yields an empty Map.
     */
    private static Map readArchive(String path) throws FontEditException
    {
        // A missing file is an error, and so is a file that cannot be opened as a ZIP, unless it
        // is empty: that yields an empty map.
        File file = new File(path);

        if (!file.exists())
            throw new FontEditException("File don't exist: " + file.getAbsolutePath());

        ZipFile archive = null;

        try
        {
            try
            {
                // This first open only probes whether the archive is readable; the finally below
                // closes it again.
                archive = new ZipFile(file);
            }
            catch (Exception e)
            {
                if (file.length() != 0)
                    throw new FontEditException(e);
                return new HashMap();
            }
            finally
            {
                if (archive != null)
                    try
                    {
                        archive.close();
                    }
                    catch (IOException e)
                    { }
            }

            Map entries;

            try
            {
                // The archive is reopened for the real read, and the outer finally closes it on
                // every path.
                archive = new ZipFile(file);

                // The map's initial capacity is set from the archive's entry count.
                entries = new HashMap(archive.size());

                InputStream source;
                Enumeration items = archive.entries();
                byte[] contents;

                while (items.hasMoreElements())
                {
                    ZipEntry item = (ZipEntry)items.nextElement();

                    source = archive.getInputStream(item);
                    // The size comes from the entry header. An unknown size of -1 makes this
                    // allocation throw, which is reported as FontEditException below.
                    contents = new byte[(int)item.getSize()];

                    // a single read may return fewer bytes than the entry holds
                    int offset = 0, count;
                    // The loop also stops when the stream ends, leaving any remaining bytes as
                    // zero.
                    while (offset < contents.length && (count = source.read(contents, offset, contents.length - offset)) > 0)
                        offset += count;

                    // Entries are keyed by name, and directory entries are stored as well.
                    entries.put(item.getName(), contents);

                    source.close();
                }
            }
            catch (Exception e)
            {
                throw new FontEditException(e);
            }

            return entries;
        }
        finally
        {
            if (archive != null)
                try
                {
                    archive.close();
                }
                catch (IOException e)
                { }
        }
    }

    /**
     *  Stores the given ZIP entries into the archive specified file.
     */
    private static void writeArchive(String path, Map entries) throws FontEditException
    {
        File file = new File(path);

        // The file must already exist. Opening a FileOutputStream truncates it, so the archive
        // ends up with exactly the entries in the map.
        if (!file.exists())
            throw new FontEditException("File don't exist: " + file.getAbsolutePath());

        ZipOutputStream zos = null;
        Set keySet = entries.keySet();

        try
        {
            zos = new ZipOutputStream(new FileOutputStream(file));
            // Entries are written in the map's iteration order, which a HashMap does not define.
            Iterator iterator = keySet.iterator();

            String key;
            byte[] data;

            try
            {
                while (iterator.hasNext())
                {
                    key = (String)iterator.next();
                    data = (byte[])entries.get(key);

                    zos.putNextEntry(new ZipEntry(key));
                    zos.write(data);
                }
                zos.close();
            }
            catch (IOException e)
            {
                throw new FontEditException(e);
            }
        }
        catch (Exception e)
        {
            throw new FontEditException(e);
        }
        finally
        {
            try
            {
                // The stream is closed in the try above, so close errors are reported there; this
                // close only matters after a failure, and its errors are ignored.
                if (zos != null)
                    zos.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     *  Open a stream for reading the specified ZIP entry.
     *
     * @param  source the path of the archive file.
     * @param  item specifies the entry name into the archive structure.
     *
     * @return     The InputStream value
     *
     * @exception  IOException if the archive file does not exist.
     */
    public static InputStream openEntry(String source,
            final String item) throws IOException
    {
        File jarFile = new File(source);

        // A missing archive is reported as IOException, while other read failures are handled
        // below.
        if (!jarFile.exists())
            throw new IOException("File don't exist: " + jarFile.getAbsolutePath());

        Map entries;
        byte[] data;
        try
        {
            entries = ZipArchives.readArchive(source);
            data = (byte[])entries.get(item);
            if (data == null)
                throw new IOException("Entry not found: " + item);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            return bais;
        }
        catch (FontEditException jex)
        {
            // On a read failure, a stream is returned whose read() always reports end of stream
            // rather than throwing.
            return new InputStream()
            {
                public int read()
                        throws IOException
                {
                    return -1;
                }
            };
        }
    }

    /**
     *  Opens a stream for writing to the specified ZIP entry name.
     *  The archive is rewritten when the stream is closed.
     */
    public static OutputStream openEntryForWrite(final String source,
            final String item) throws IOException
    {
        // Written bytes are buffered in memory, and the archive is not touched until close.
        OutputStream os = new ByteArrayOutputStream()
        {
            public void close()
                    throws IOException
            {
                byte[] data = toByteArray();
                Map entries;

                try
                {
                    // On close, the whole archive is read, this entry is replaced and every entry
                    // is rewritten. Each call to close repeats this.
                    entries = ZipArchives.readEntries(source);

                    Set keys = entries.keySet();
                    Iterator iterator = keys.iterator();
                    String key;

                    while (iterator.hasNext())
                    {
                        key = (String)iterator.next();

                        if (key.equals(item))
                        {
                            entries.remove(key);
                            // Leaving the loop right after the removal avoids continuing iteration
                            // over the key set just modified.
                            break;
                        }
                    }

                    entries.put(item, data);
                    ZipArchives.writeEntries(source, entries);
                }
                catch (FontEditException jex)
                {
                    throw new IOException(jex);
                }
            }
        };

        return os;
    }

    /**
     *  Check if the ZIP archive file contains the specified ZIP entry.
     *
     * @param  source the path of the archive file.
     * @param  item specifies the entry name.
     *
     * @return     <CODE>true</CODE> if the specified entry name exist.
     */
    public static boolean hasEntry(String source, String item)
    {
        ZipFile zipF = null;
        File file = new File(source);

        // A missing file counts as having no entry.
        if (!file.exists())
            return false;

        try
        {
            try
            {
                // This is a probe open; any failure to open gives false.
                zipF = new ZipFile(file);
            }
            catch (Exception jex)
            {
                return false;
            }
            finally
            {
                try
                {
                    if (zipF != null)
                        zipF.close();
                }
                catch (IOException ezipE)
                { }
            }

            // The archive is reopened for the lookup and closed in the outer finally.
            zipF = new ZipFile(file);

            // The name must match the entry name exactly.
            ZipEntry zipEntry = zipF.getEntry(item);

            return zipEntry != null;
        }
        catch (Exception jex)
        {
            return false;
        }
        finally
        {
            try
            {
                if (zipF != null)
                    zipF.close();
            }
            catch (IOException ezipE)
            { }
        }
    }

    /**
     *  Reads all entries of the specified ZIP archive.
     *
     * @return     a map of entry names to entry contents.
     *
     * @exception  FontEditException
     */
    public static Map readEntries(String source) throws FontEditException
    {
        return ZipArchives.readArchive(source);
    }

    /**
     *  Writes all entries into the ZIP archive.
     *  @exception  FontEditException
     */
    public static void writeEntries(String destName, Map entries) throws FontEditException
    {
        ZipArchives.writeArchive(destName, entries);
    }
}
