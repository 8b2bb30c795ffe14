package velsato.util.display.swt.font;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import velsato.tools.PictureEdit.ProjectException;

/**
 * Creates a font object from a jcfp font file.
 */

public class
FontFactory
{
    /**
	The current classloader, can be inited by {@link velsato.util.display.swt.font.FontFactory#init(ClassLoader, String)}.
    */
    private static ClassLoader m_loader;
    /**
		List with the possible files.
	*/
    private static HashMap m_resources;

    /**
		Used at the very beginning of FontFactory usage.
		Allows compatibility with any classloader that has FontFactory as a resource.
		@param loader The classloader used to retrieve the font resources from.
	*/
    public static void
    init(
            ClassLoader loader,
            String resourceDir )
    {
        m_loader = loader;
        File dir = new File( resourceDir );
        // Each call replaces the index built by earlier calls.
        m_resources = new HashMap();

        if ( dir.isDirectory() )
        {
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++)
            {
                String name = files[ i ].getName();
                // Keys are bare names of top-level entries only. Subdirectories are not descended
                // into.
                m_resources.put( name, files[ i ] );
            }

            return;
        }

        if ( dir.isFile() )
        {
            // If the jar cannot be opened, the index stays empty and getFont falls back to files
            // and the class loader.
            try
            {
                JarFile jar = new JarFile( dir );

                Enumeration entries = jar.entries();

                while ( entries.hasMoreElements() )
                {
                    JarEntry entry = (JarEntry)entries.nextElement();
                    // Jar keys are full entry names with forward slashes, so getFont must be given
                    // that same path form.
                    m_resources.put( entry.getName(), entry );
                }
                jar.close();
            }
            catch (IOException ioe)
            {
            }

            return;
        }
    }


    /**
	 * Loads a font file and generates an instance of Font
	 * @param filename name of .jcfp file with forlowing slashes.
	 * @return generated Font
	 */
    public static Font
    getFont( String filename ) throws ProjectException
    {
        // A null name gives the built-in SystemFont and reads nothing.
        if ( filename == null )
        {
            return new SystemFont();
        }

        InputStream is = null;
        File res = null;

        if ( m_resources != null )
        {
            Object entry = m_resources.get( filename );

            if ( entry instanceof File )
                res = (File)entry;
            else
            if ( entry instanceof JarEntry )
            {
                // A jar entry is not read from the jar file itself. The same name is looked up
                // through the class loader, so it loads only if that loader can see it.
                ClassLoader ld = m_loader != null
                    ? m_loader
                    : FontFactory.class.getClassLoader();

                is = ld.getResourceAsStream( filename );
            }
        }

        if ( res == null && is == null )
        {
            // Names missing from the index, or any name before init has run, are treated as file
            // system paths.
            res = new File( filename );
        }

        if ( res != null && is == null)
        {
            URL url;

            if ( res.exists() )
            try
            {
                url = res.toURL();
            }
            catch ( MalformedURLException e )
            {
                throw new ProjectException();
            }
            else
            {
                ClassLoader ld = m_loader != null
                    ? m_loader
                    : FontFactory.class.getClassLoader();

                // A name that is neither indexed nor an existing file is tried as a class loader
                // resource. A miss throws ProjectException.
                url = ld.getResource( filename );
            }

            if ( url == null )
                throw new ProjectException();

            try
            {
                is = url.openStream();
            }
            catch ( IOException e )
            {
                throw new ProjectException();
            }
        }

        byte[] b;

        long len, i;

        try
        {
            len=(long)is.available();
            // read magic bytes
            b = new byte[4];
            is.read(b,0,4);
            if (b[0]!='J' || b[1]!='C' || b[2]!='F' || b[3]!='D')
            {
                throw new ProjectException();
            }
            // read major and minor version
            is.read();
            // read format
            int format = is.read();
            // The four magic bytes plus the version, format, reserved and flags bytes are taken
            // off the available length, and the rest sizes the body buffer.
            len -= 8;
            // Only formats 1, 2 and 3 are accepted. Any other value fails.
            if (format!=1
                && format!=3
                && format!=2)
            {
                throw new ProjectException();
            }

            // read reserved byte
            is.read();
            // read flags
            int flags = is.read();
            Font font = new Font(flags, format);

            b = new byte[(int)(len)];
            for (i=0; i<len; i++)
                b[(int)(i)] = (byte)is.read();

            // load the jcfp-file
            try
            {
                // Any exception from FontLoadManager is reported as ProjectException.
                new FontLoadManager(font, format, b);
            }
            catch (Exception e)
            {
                throw new ProjectException();
            }

            return font;
        }
        catch (IOException e)
        {
            throw new ProjectException();
        }
        finally
        {
            // The stream is closed once here, whatever the outcome.
            try
            {
                is.close();
            }
            catch (IOException ce)
            {
            }
        }
    }

}
