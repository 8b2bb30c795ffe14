/*
 * Static file helpers for building file lists, comparing and copying files, and turning paths into
 * relative or checked forms. Exclusion-based listing turns each file's path into a slash-separated
 * path relative to the listing root and tests it against glob-like patterns. The default patterns
 * come from a preferences node, and the defaults are written there on first use. Format-based
 * listing instead asks the format registry for each file's content format. The canonical-path
 * helpers fall back to the absolute path on I/O errors and feed the relative-path and parent
 * checks, which split paths into segments and compare them.
 */
package velsato.util.file;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.PreferencesProperties;
import velsato.tools.PictureEdit.EditorException;
import velsato.tools.PictureEdit.FileFormatRegistry;
import velsato.util.properties.IProperties;

/**
 * @hidden
 * 
 * give some functions for file operations
 */
public class 
FileUtils
{
    /**
     * If a project has the glocal exclusions filters undefined, this default filters will be set.
     */
    private static final String[] DEFAULT_FILE_FILTERS = new String[]
    {
        "**/*~", // Emacs backup files
        "**/#*#", // Emacs/JED autosave files
        "**/.#*", // Emacs locks
        "**/%*%", // JED file locks
        "**/._*", // MacOS resource files
        "**/*_backup.*",
        "**/*.jcfp", // font files
        "**/CVS", "**/CVS/**", "**/.cvsignore", // CVS files
        "**/SCCS", "**/SCCS/**", // SCCS files
        "**/.svn","**/.svn/**" // SVN files
    };

    /**
     * Reads the exclusion patterns from the "filefilters" child of the "velsato.util" preferences.
     * If that child is not among the listed children, the defaults are saved under "exclude" and
     * returned.
     */
    public static List
    getGlobalExclusionFilters()
    {
        IProperties p = new PreferencesProperties(
            "velsato.util");
        String[] childs = p.getChildrenNames();
        // A null children array counts as no "filefilters" child, so the defaults are written.
        boolean exists = childs == null
            ? false
            : Arrays.asList( childs ).contains( "filefilters" );
        p = p.getProperties( "filefilters" );

        if ( !exists )
        {
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // to or remove from the list returned here.
            List<String> l = Arrays.asList( DEFAULT_FILE_FILTERS );
            p.putList( "exclude", l );
            return l;
        }

        // When "exclude" is missing from an existing node, a new empty list is passed as the
        // fallback.
        return p.getList( "exclude", new ArrayList<String>() );
    }

    /**
     * Collects only files, walking subdirectories recursively. The start directory serves as both
     * the root and the first directory, so the pattern paths are measured from it.
     */
    public static List
    listDirectoryExcluding(
        final File dir,
        final Collection filter,
        final boolean excludeHiddenFiles )
    {
        ArrayList list = new ArrayList();
        addFilesByExcludingFilter( dir, dir, list, filter, excludeHiddenFiles );
        return list;
    }

    private static void
    addFilesByExcludingFilter(
        final File root,
        File dir,
        List list,
        final Collection filter,
        final boolean excludeHiddenFiles )
    {
        File[] files = dir.listFiles(
            new FileFilter()
            {
                public final boolean
                accept( File pathname )
                {
                    // Hidden entries, directories included, are dropped only when the flag is set,
                    // so a hidden directory is never descended into.
                    if (pathname.isHidden()
                        && excludeHiddenFiles
                    )
                        return false;

                    // Directories always pass so the walk can descend into them. The patterns are
                    // matched against files only.
                    if ( !pathname.isDirectory() )
                    if ( filter != null )
                    {
                        String rel = getRelativeFile( root, pathname );
                        // Backslashes are normalised so the tokenizers below can split on '/'
                        // alone.
                        rel = rel.replace( '\\', '/' );

                        next_pattern:
                        for ( String pattern : (Collection<String>)filter )
                        {
                            StringTokenizer pst1 =
                                new StringTokenizer( pattern, "/" );
                            StringTokenizer pst2 =
                                new StringTokenizer( rel, "/" );
                            boolean parent = false;

                            compare:
                            while ( pst1.hasMoreTokens() )
                            {
                                String tk;
                                if ( (tk = pst1.nextToken()).equals( "**" ) )
                                {
                                    parent = true;
                                    continue;
                                }

                                // The dot is escaped before '*' becomes ".*", so the dot
                                // introduced by that replacement is not escaped too. For example,
                                // "*.jcfp" becomes the regex ".*\.jcfp".
                                tk = tk.replaceAll( "\\.", "\\\\." );
                                tk = tk.replaceAll( "\\*", ".*" );

                                if ( !parent )
                                {
                                    // The relative path is shorter than the pattern, so this
                                    // pattern cannot match.
                                    if ( !pst2.hasMoreTokens() )
                                        continue next_pattern;

                                    String tl;
                                    if ( (tl = pst2.nextToken()).matches( tk ) )
                                    {
                                        // An exact match needs both token lists to end together.
                                        // Otherwise the next pattern token is compared.
                                        if ( !pst1.hasMoreTokens()
                                            && !pst2.hasMoreTokens() )
                                            return false;

                                        continue;
                                    }

                                    continue next_pattern;
                                }
                                else
                                while ( pst2.hasMoreTokens() )
                                {
                                    String tl;
                                    // After "**", path segments are skipped until one matches the
                                    // current token. A match that ends the pattern but leaves path
                                    // segments over keeps scanning.
                                    if ( (tl = pst2.nextToken()).matches( tk ) )
                                    {
                                        parent = false;

                                        if ( pst1.hasMoreTokens() )
                                            continue compare;
                                        else
                                        if ( !pst2.hasMoreTokens() )
                                            return false;
                                    }
                                }

                                // The path ran out before a "**"-anchored token could finish the
                                // pattern.
                                continue next_pattern;

                            } // while ( pst1.hasMoreTokens() )

                            return false;
                        }

                        return true;
                    }

                    return true;
                }
            } );

        // listFiles returns null when dir is not a readable directory, and such a directory adds
        // nothing. Accepted directories are recursed into but never added themselves.
        if ( files != null )
        for ( File cur : files )
        if ( cur.isDirectory() )
        {
            addFilesByExcludingFilter( root, cur, list, filter, excludeHiddenFiles  );
        }
        else
        {
            list.add( cur );
        }

    }

    /**
     * Lists files recursively, keeping only those whose registry format is in formats. A null
     * formats keeps every file, and hidden files are not filtered here.
     */
    public static List
    listDirectory(
        File dir,
        final Collection formats )
    {
        ArrayList list = new ArrayList();
        addFiles( dir, list, formats );
        return list;
    }

    /**
     * Falls back to the absolute file when canonicalisation throws an IOException. The other three
     * helpers below follow the same rule.
     */
    public static File
    getCanonicalFile( final File origin ){
    	try{
    		return origin.getCanonicalFile();
    	}catch(IOException e){
    		return origin.getAbsoluteFile();
    	}
    }

    public static File
    getCanonicalFile( String pathname ){
    	try{
    		return new File(pathname).getCanonicalFile();
    	}catch(IOException e){
    		return new File(pathname).getAbsoluteFile();
    	}
    }

    public static String
    getCanonicalPath( File file ){
    	try{
    		return file.getCanonicalPath();
    	}catch( IOException e ){
    		return file.getAbsolutePath();
    	}
    }

    public static String
    getCanonicalPath( String pathname ){
    	try{
    		return new File(pathname).getCanonicalPath();
    	}catch(IOException e){
    		return new File(pathname).getAbsolutePath();
    	}
    }

    private static void
    addFiles(
        File  dir,
        List list,
        final Collection formats )
    {
        File[] files = dir.listFiles(
            new FileFilter()
            {
                public final boolean
                accept( File pathname )
                {
                    if (!pathname.isDirectory()
                        && formats != null )
                    try
                    {
                        // A file whose format lookup throws EditorException is dropped, the same
                        // as a file whose format is not listed.
                        ContentFormat format =
                            FileFormatRegistry.findByFile( pathname );

                        if ( !formats.contains( format ) )
                            return false;
                    }
                    catch (EditorException e1)
                    {
                        return false;
                    }

                    return true;
                }
            } );

        if ( files != null )
        for ( File cur : files )
        if ( cur.isDirectory() )
        {
            addFiles( cur, list, formats );
        }
        else
        {
            list.add( cur );
        }
    }

    /**
     * Only the last name element is checked against the forbidden characters, which include ':'
     * and both slashes. The parent path goes through checkDirectoryName.
     */
    public static boolean
    checkFilename(String name){
        File f=new File(name);
        String parent=f.getParent();
        String child=f.getName();

        boolean validC=true;
        // String.matches needs the whole string to match, so the surrounding ".*" turns this into
        // a test for whether the name contains any listed character.
        if(child.matches(".*[\u00B2\u00B3@:;\"'\u00EF\u00BF\u00BD`\\/\\?<>|\\*]+.*")){
            validC=false;
        }
        boolean validP=true;
        if(parent!=null){
            validP=checkDirectoryName(parent);
        }
        if(validC&&validP){
            return true;
        }
        return false;
    }


    public static boolean
    checkDirectoryName(String name){
        boolean validName;
        // Besides the forbidden set, the whole path must fit a whitelist: an optional "X:" drive
        // prefix, then only ASCII letters, digits, space, slashes, dot, underscore and hyphen. For
        // example, "C:\data\img" passes, but a path with an accented letter or a colon after the
        // drive fails.
        if(name.matches(".*[\u00B2\u00B3@;\"'\u00EF\u00BF\u00BD`\\?<>|\\*]+.*") || !name.matches("([a-zA-Z]:)?[\\\\/a-zA-Z0-9 \\._-]*")){
            validName=false;
        }else{
            validName=true;
        }
        return validName;
    }

    /**
     * Joins the relative directory with the target's name. An empty directory, meaning both are in
     * the same directory, yields just the name.
     */
    public static String
    getRelativeFile(File source, File target){
        String dir=getRelativeDirectory(source,target);
        if(dir.length()>0){
            if(dir.endsWith("/")){
                return dir+target.getName();
            }else{
                return dir+File.separator+target.getName();
            }
        }
        return target.getName();
    }

    /**
     * Files of different lengths are unequal without being opened. Otherwise both are read into
     * buffers sized by available() and compared byte by byte. Two empty files compare equal.
     */
    public static boolean
    areEqual(File f1, File f2){
        // Check for differences in filesize.

        if(f1.length()!=f2.length()){
            return false;
        }
        InputStream i1=null;
        InputStream i2=null;
        try{
            i1=new BufferedInputStream(new FileInputStream(f1));
            i2=new BufferedInputStream(new FileInputStream(f2));
            int l1=i1.available();
            int l2=i2.available();

            if(l1!=l2){
                return false;
            }

            byte[] b1=new byte[l1];
            byte[] b2=new byte[l2];
            // fill array
            i1.read(b1);
            i2.read(b2);

            // compare all bytes
            for(int i=0;i<b1.length;++i){
                if(b1[i]!=b2[i]){
                    return false;
                }
            }
            // if everything was worked fine,
            // return true
            return true;
        }catch(FileNotFoundException e){
            // A missing file or any read failure reports the files as unequal instead of throwing.
            return false;
        }catch(IOException e){
            return false;
        }finally{
            // Each stream is closed on its own, so a failure closing one does not skip the other.
            if(i1!=null){
                try{
                    i1.close();
                }catch(IOException e1){
                }
            }
            if(i2!=null){
                try{
                    i2.close();
                }catch(IOException e1){
                }
            }
        }
    }


    /**
     * get the relative path between a source file and a resource
     * @param    sFile      the location of the file
     * @param    sDir       the location of the resource (file or directory)
     * @return  the relative path
     */
    public static String
    getRelativeDirectory(File sFile,File sDir)
    {
		// A null argument is replaced by the working directory ".".
		if (sFile == null)
		{
			sFile = new File(".");
		}
		if (sDir == null)
		{
			sDir = new File(".");
		}
    	// if files are on different harddisk, get the absolut path of the resource or directory.
		String sFilePath = sFile.getAbsolutePath();
		String sDirPath = sDir.getAbsolutePath();
		// This is the drive-letter test. When both absolute paths contain a colon and their first
		// characters differ ignoring case, no relative path exists, so the resource's absolute
		// directory is returned.
		String file1 = sFilePath.substring(0,1).toLowerCase();
		String dir1 = sDirPath.substring(0,1).toLowerCase();
		int posFile = sFilePath.indexOf(":");
		int posDir = sDirPath.indexOf(":");
		
		if (posFile > 0 && posDir > 0 && !file1.equals(dir1))
		    {
			  if(sDir.isFile()){
			  	String dirName=sDir.getName();
			  	int length2 = sDirPath.length();
				int length1 = dirName.length();
				// For a file resource, only its name is cut off, so the result keeps the trailing
				// separator. For example, "D:\x\y.png" gives "D:\x\".
				String sDirDirectoryPath = sDirPath.substring(0,length2-length1);
				return sDirDirectoryPath;
			  }else{
			  	return sDirPath;
			  }
		    }
		
        // Both arguments are reduced to canonical directories, so a file is compared through its
        // parent directory.
        sFile = getCanonicalFile(sFile);
        if (!sFile.isDirectory())
        {
            sFile = sFile.getParentFile();
        }

        sDir = getCanonicalFile(sDir);
        if (!sDir.isDirectory())
        {
            sDir = sDir.getParentFile();
        }

        // Forward slashes and a trailing '/' let the segment scans below use indexOf('/') on every
        // platform.
        String s1 = sFile.getAbsolutePath().replace('\\','/');
        if (!s1.endsWith("/"))
        {
            s1 = s1 + "/";
        }

        String s2 = sDir.getAbsolutePath().replace('\\','/');
        if (!s2.endsWith("/"))
        {
            s2 = s2 + "/";
        }

        if (sDir.equals(sFile))
        {
            return "";
        }

        int  rd;

        // On Unix-style absolute paths the first '/' is at index 0, so the drive check below is
        // skipped. On Windows it falls after the "C:" prefix.
        rd = s1.indexOf('/');
        int d = s2.indexOf('/');
        
        
        // Different drive letters
        if ((rd > 0) && 
          ((rd != d) || 
           !s1.substring(0,rd).equals(s2.substring(0,d))))
        {
            return s2;
        }

        String prefix = null;
        String relative;

        // When the resource lies under the source directory, the common prefix is cut off, so
        // "/home/u/" and "/home/u/img/" give "img/".
        if (isParentOf(sFile, sDir))
        {
            relative = s2.substring(s1.length());
            if (relative.startsWith("/"))
            {
                return relative.substring(1);
            }

            return relative;
        }

        // Each pass strips the first segment from both paths, and the loop stops when the next
        // segments differ ignoring case. For example, "/home/u/docs/" and "/home/u/img/" end as
        // "docs/" and "img/".
        do
        {
            s1 = s1.substring(rd + 1);
            s2 = s2.substring(d + 1);

            rd = s1.indexOf('/');
            d = s2.indexOf('/');
        }
        while (!(rd < 0 ||
          (rd != d) ||
           !s1.substring(0,rd).equalsIgnoreCase(s2.substring(0, d))));

        // Each source segment left after the common part needs one "../", so "docs/" against
        // "img/" gives "../img/".
        int n = new StringTokenizer(s1,"/").countTokens();

        if (n > 0)
        {
            prefix = "";

            for (int i = 0; i < n; i++)
            {
                prefix = prefix + "../";
            }
        }
        else
        {
            // With no source segments left, the result is rooted with "/".
            prefix = "/";
        }

        relative = prefix + s2;

        return relative;
    }


    /**
     * Both paths are reduced to canonical directories, and their segments are compared in order,
     * case-sensitively. This returns true when every segment of parent begins child, including
     * when the two are the same directory.
     */
    public static boolean
    isParentOf( File parent, File child )
    {
        if (parent == null)
        {
            parent = new File(".");
        }
        parent = getCanonicalFile(parent);
        if (!parent.isDirectory())
        {
            parent = parent.getParentFile();
        }

        if (child == null)
        {
            child = new File(".");
        }
        child = getCanonicalFile(child);
        if (!child.isDirectory())
        {
            child = child.getParentFile();
        }

        StringTokenizer
        st1 = new StringTokenizer(getCanonicalPath(parent),File.separator),
        st2 = new StringTokenizer(getCanonicalPath(child),File.separator);

        while (st1.hasMoreTokens())
        {
            String t1 = st1.nextToken();

            if (!st2.hasMoreTokens())
            {
                return false;
            }

            String t2 = st2.nextToken();

            if (!t2.equals(t1))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A directory source gives null, and a directory target receives a file with the source's
     * name. Missing parent directories are created, and an existing target is overwritten.
     */
    public static File copyFile(File source, File target)throws IOException{
        if(source.isDirectory()){
            return null;
        }
        if(target.isDirectory()){
            target=  new File(target,source.getName());
        }
        // Opening the output would truncate a file copied onto itself. A target that is the same
        // file as the source therefore returns the target without copying.
        if(target.exists() && Files.isSameFile(source.toPath(), target.toPath())){
            return target;
        }
        FileInputStream in=null;
        FileOutputStream out=null;
        try{
            in=new FileInputStream(source);
            target.getAbsoluteFile().getParentFile().mkdirs();
            out=new FileOutputStream(target);
            byte[] buffer=new byte[1000];
            int numbytes;
            do{
                // The loop ends when read returns -1 at end of file. With a 1000-byte buffer, a
                // read never returns 0.
                numbytes=in.read(buffer);
                if(numbytes>0){
                    out.write(buffer,0,numbytes);
                }
            } while ( numbytes > 0 );
            in.close();
            out.flush();
            out.close();
            return target;
        }catch (IOException e){
            if(in!=null){
                try{
                    in.close();
                }catch(IOException e1){
                }
            }
            if(out!=null){
                try{
                    out.close();
                }catch(IOException e1){
                }
            }
            throw e;
        }
    }

	/**
	 * Reads the class file header: the magic number, the versions, the constant pool, the access
	 * flags, and the this_class index. The class name is looked up at that index in the constant
	 * pool, with the internal '/' separators turned into dots.
	 */
	public static String
	getClassName( InputStream is )
	{
    	is.mark(10);

		try
		{
			DataInputStream dis = new DataInputStream( is );

			// A stream reporting no available bytes returns null, as does one with the wrong magic
			// number.
			if ( dis.available() == 0 ) return null;

			// class file magic number
			if ( dis.readInt() != 0xCAFEBABE ) return null;

			// The minor and major version numbers are skipped together as one int.
			dis.readInt();

			JCconstant[] constants = JCconstant.read(
				dis, dis.readUnsignedShort()
			);

			// access flags
			dis.readUnsignedShort();
			// this_class is an index into the constant pool read above.
			JCconstant classConstant = constants[
                dis.readUnsignedShort()
    		];

    		// The streams are closed only on this success path. The null returns above leave the
    		// caller's stream open.
    		dis.close();
			is.close();

			return classConstant.ref1.utf8.replace('/','.');
		}
		catch ( IOException ioe )
		{
			return null;
		}
	}
}
