package velsato.ide;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * The JcarFormatFactory simplifies creation of jcar formats and jcar files.
 */
public final class JcarFormatFactory
{

  /**
   * Maps a format version number to the class that implements it. Only JcarWriter.version is
   * registered, in the static block below.
   */
  private final static HashMap formatClasses = new HashMap();

  private final static HashMap jcarClasses = new HashMap();

  static {
    formatClasses.put( JcarWriter.version, JcarWriter.class );
    jcarClasses.put( JcarWriter.version, Jcar3Entry.class );
  }

  /**
   * Create a new jcar format of the given version and with 
   * given name.
   * 
   * @param version jcar format version
   * @param project
   * @return the JcarFormat object
   * @throws ArchiveException is thrown if version is not
   * available
   */
  public static JcarWriter createFormat( final int version, 
                                          final String project )
    throws ArchiveException
  {
    // The int version is autoboxed to an Integer, so it matches only keys stored as equal
    // Integers.
    final Class clazz = ( Class )formatClasses.get( version );
    if( clazz != null ) {
      try {
        // Needs a public no-argument constructor. Reflection failures are printed and then
        // reported as an unknown format.
        JcarWriter jcar = ( JcarWriter )clazz.newInstance();
        jcar.setName( project );
        return jcar;
      } catch( final InstantiationException e ) {
        e.printStackTrace();
      } catch( final IllegalAccessException e ) {
        e.printStackTrace();
      } 
    }
    throw new ArchiveException( "No such jcar format " + version );
  }

  /**
   * Create a new jcar of the given version.
   * 
   * @param version jcar format version
   * @param target 
   * @param jar the jar file the jcar shall be created from.
   * @param javac passed on to the jcar constructor.
   * @return the Jcar3Entry object
   * @throws ArchiveException is thrown if somthing
   * fails
   */
  public static Jcar3Entry createJcar( final int version, 
                                     final String target,
                                     final File jar, 
                                     final boolean javac )
    throws ArchiveException
  {
    final Class clazz = ( Class )jcarClasses.get( version );
    if( clazz != null ) {
      try {
        // The jcar class must have a public (String, File, boolean) constructor. The boolean is
        // passed boxed, as reflection requires. Any failure, including an exception thrown by that
        // constructor, is printed and reported as an unknown format.
        final Constructor ctor = clazz.getConstructor( 
                      new Class[] { String.class, File.class, boolean.class } );
        return ( Jcar3Entry )ctor.newInstance( 
                                   new Object[] { target, jar, new Boolean( javac ) } );
      } catch( final Exception e ) {
        e.printStackTrace();
      }
    }
    throw new ArchiveException( "No such jcar format " + version );
  }
}
