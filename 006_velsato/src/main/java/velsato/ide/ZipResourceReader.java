/*
 * Indexes a ZIP file when constructed and serves entry contents by name. loadEntries records every
 * non-directory entry outside "docs/" with its size. readEntry reads an entry fully on first
 * request and caches the bytes per name. If the file is missing or unreadable, the error is
 * printed, the index stays empty, and readEntry returns null for every name.
 */
package velsato.ide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Liest eine ZIP-Datei ein.
 *
 */
public final class ZipResourceReader
{
    /* ZipEntry-Größen */
    private HashMap entrySizes = new HashMap();
    /* ZipEntry-Inhalte */
    private HashMap contentCache = new HashMap();

    /**
     * Maps entry names to their ZipEntry; readEntry only serves names found here.
     */
    private HashMap entries = new HashMap();

    /**
     * Konstruktor
     */
    public ZipResourceReader( String filePath )
    {
        // filePath must be set before loadEntries runs, since loadEntries opens the file from it.
        this.filePath = filePath;
        loadEntries();
    }

    /**
     * Lies einen Eintrag aus.
     *
     * @param name    Path/Filename
     * @return Array der Eintragsdaten
     */
    public final byte[] readEntry( String name )
    {
        byte[] data;

        // A cache hit returns the same array instance that earlier callers received.
        if ( ( data = (byte[])contentCache.get( name ) ) == null )
        {
            ZipEntry ze;
            // Names that are unknown, directories or under "docs/" return null.
            if ( ( ze = (ZipEntry)entries.get( name ) ) != null )
            {
                InputStream is = null;

                try
                {
                    is = zipFile.getInputStream( ze );
                    log.debug( "ze.getName()="+name+","+
                               "getSize()="+ze.getSize() );

                    // get the contents of this entry
                    int toRead;
                    // getSize reports -1 when the size is unknown, and then the size recorded
                    // during loadEntries is used.
                    if ( ( toRead = (int)ze.getSize() ) == -1 )
                    {
                        toRead = ( (Integer)entrySizes.get( ze.getName() ) ).intValue();
                    }
                    data = new byte[ toRead ];
                    int offset = 0;
                    int read   = 0;
                    // read may return fewer bytes than requested, so the loop continues until
                    // toRead bytes are in or the stream ends. On an early end, the remaining bytes
                    // stay zero.
                    while ( toRead - offset > 0 && ( read = is.read( data, offset, toRead - offset ) ) != -1 )
                    {
                        offset += read;
                    }
                    // The bytes are cached only when reading completes. On an exception, the trace
                    // is printed and data is returned as it stands, which is null if the failure
                    // came before allocation.
                    contentCache.put( name, data );
                    is.close();
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Liest die Einträge aus.
     * Verzeichnisse und Einträge unter <code>docs/</code> werden übersprungen.
     */
    private void loadEntries()
    {
        try
        {
            File f;

            // A missing path, or one that is not a regular file, ends loading through the generic
            // catch below.
            if ( !( f = new File( filePath ) ).exists() || !f.isFile() )
            {
                throw new FileNotFoundException( filePath );
            }

            zipFile = new ZipFile( f );
            Enumeration entries = zipFile.entries();
            ZipEntry ze;

            while ( entries.hasMoreElements() )
            {
                // Directories and entries under "docs/" are left out of both maps.
                if ( !( ze = (ZipEntry)entries.nextElement() ).isDirectory() && !ze.getName().startsWith( "docs/" ) )
                {
                    log.debug( describeEntry( ze ) );
                    entrySizes.put( ze.getName(), new Integer( (int)ze.getSize() ) );
                    this.entries.put( ze.getName(), ze );
                }
            }
        }
        catch ( NullPointerException npe )
        {
            // A NullPointerException during the scan ends loading quietly, and the entries
            // gathered so far are kept.
            log.debug( "done." );
            return;
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Zip-Eintrag umschreiben
     * Debug-Methode.
     */
    private static String describeEntry( ZipEntry ze )
    {
        // Builds a debug line such as "f defalted a.txt\t100/40". The type flag comes first, then
        // the storage method, name and size, and the compressed size is added only for deflated
        // entries.
        StringBuffer buf = new StringBuffer();

        if ( ze.isDirectory() )
        {
            buf.append( "d " );
        }
        else
        {
            buf.append( "f " );
        }

        if ( ze.getMethod() == ZipEntry.STORED )
        {
            buf.append( "stored   " );
        }
        else
        {
            buf.append( "defalted " );
        }

        buf.append( ze.getName() );
        buf.append( "\t" );
        buf.append( "" + ze.getSize() );

        if ( ze.getMethod() == ZipEntry.DEFLATED )
        {
            buf.append( "/" + ze.getCompressedSize() );
        }

        return buf.toString();
    }

    /* zip.file */
    private ZipFile zipFile;

    /* Logger */
    private static final Log log =
        LogFactory.getLog( "velsato.tools.linker.smart.frame.fileset.DIRFileSet" );

    /* Pfad der ZIP-Datei */
    public String filePath;
}
