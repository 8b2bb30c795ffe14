/*
 * Loads signed device profiles once per process into a shared, sorted list and answers lookups on
 * that list. getInstance creates the single instance, and its constructor runs loadProfiles unless
 * an earlier load finished. loadProfiles accepts only XML files whose signature verifies. For each
 * one it reuses a serialized ElementView from the per-user cache directory when a cache entry
 * matches the file's modification time; otherwise it parses the XML and writes a new cache entry.
 * Cache files left unmatched after a load are deleted. getProfiles and findProfile read the static
 * list filled by that load and return null while it is absent.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class DeviceProfileRegistry implements Comparator {

    /**
     * Message bundle for the progress text and the error messages built in this class.
     */
    public static ResourceBundle resources = ResourceBundleFactory.getResourceBundle("velsato.util.profile");

    /**
     * Assigned only when a constructor call completes without an exception, so a failed load is
     * tried again on the next getInstance call.
     */
    private static DeviceProfileRegistry instance = null;

    /**
     * Per-user cache directory, the ".velsato" folder under the home directory; loadProfiles
     * creates it when missing.
     */
    private static final String cacheDir = System.getProperty("user.home") + System.getProperty("file.separator") + ".velsato";

    /**
     * Becomes true only at the end of a complete load; while it is set the constructor does not
     * load again.
     */
    private static boolean loaded = false;

    /**
     * Sorted ElementView list shared by all callers; null until loadProfiles reaches its loading
     * loop, and replaced by a new list on each load.
     */
    private static List profiles = null;

    /**
     * Newline-separated messages for profiles skipped during the last load; cleared at the start
     * of each load.
     */
    private static String errorLog = "";

    /**
     * Lazily creates the singleton and opens the current progress bar, if there is one, while
     * profiles load. Any exception closes that bar and is rethrown as an EditFailure whose text is
     * chosen below.
     */
    public static DeviceProfileRegistry getInstance() throws EditFailure {
        if(instance == null) {
            IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
            try {
                if(progressBar != null) {
                    progressBar.setText(resources.getString("reading.device.profiles"));
                    progressBar.open();
                }
                instance = new DeviceProfileRegistry(progressBar);
            }
            catch(Exception e) {
                if(progressBar != null)
                    progressBar.close();
                String s;
                // An exception without a message yields the text "null". Only when a message
                // exists is the type checked: a PictureEditException2 gets a localized text naming
                // the profiles directory, and a DataException one naming the device library
                // directory.
                if((s = e.getMessage()) == null)
                    s = "null";
                else
                if((e) instanceof PictureEditException2)
                    s = resources.getString("error.no.files.in.path") + " " + Directories.getPath("profiles");
                else
                if((e) instanceof DataException)
                    s = resources.getString("error.no.such.path") + " " + Directories.getPath("devicelib");
                throw new EditFailure(s);
            }
        }
        return instance;
    }

    /**
     * Loads only when no earlier load completed. A ConfigException2 passes through unchanged; any
     * other Throwable is printed and wrapped in a ConfigException2 carrying its message, or its
     * toString when the message is null.
     */
    private DeviceProfileRegistry(IProgressBar _pb) throws ConfigException2 {
        try {
            if(!loaded)
                loadProfiles(_pb);
        }
        catch(ConfigException2 configexception2) {
            throw configexception2;
        }
        catch(Throwable throwable) {
            throwable.printStackTrace();
            if(throwable.getMessage() != null)
                throw new ConfigException2(throwable.getMessage());
            else
                throw new ConfigException2(throwable.toString());
        }
        return;
    }

    /**
     * Fills profiles from the profiles directory, using devicelib to check the file each profile
     * refers to and cacheDir for serialized copies. It throws when no public key is registered,
     * when the profiles directory is missing, or when no file in it passes the signature filter. A
     * profile that fails with ConfigException2 or refers to a missing file is logged in errorLog
     * and skipped.
     */
    private void loadProfiles(IProgressBar iprogressbar) throws ConfigException2 {
        File file = new File(Directories.getPath("profiles"));
        File file1 = new File(Directories.getPath("devicelib"));
        File file2 = new File(cacheDir);
        if(!file2.exists()) {
            file2.mkdirs();
        }
        List list = new ArrayList();
        errorLog = "";
        final List keys = KeyRegistry.getKeys();
        // Without any key no signature could verify, so loading stops before the directory is
        // read.
        if(keys.isEmpty()) {
            throw new ConfigException2(resources.getString("error.no.public.key.file"));
        }
        if(file.exists()) {
            final SignatureVerifier vrf = new SignatureVerifier();
            File files[];
            // only XML profiles with a valid signature for one of the known keys are accepted
            if((files = file.listFiles(new FileFilter() {

                // For a profile "tv.xml" and key id "K1", the signature must be the file
                // "tv.xml.K1.sig" beside it. Keys are tried in list order. An IOException from
                // HomeKeyGenerator moves on to the next key, and the file is accepted at the first
                // key that verifies.
                public final boolean accept(File f2) {
                    if(f2.getName().toLowerCase().endsWith(".xml")) {
                        for(KeyEntry entry : (List<KeyEntry>) keys) {
                            String s = entry.getKeyId() + ".sig";
                            File f;
                            if((f = new File(f2 + "." + s)).exists()) {
                                try {
                                    String s1 = (new HomeKeyGenerator(f2)).getKey();
                                    if(vrf.verify(s1, f, entry)) {
                                        return true;
                                    }
                                }
                                catch(IOException ioexception) { }
                            }
                        }
                    }
                    return false;
                }

            })) == null || files.length == 0) {
                // listFiles returns null when the directory cannot be read, so that case is
                // handled like an empty directory.
                throw new PictureEditException2(resources.getString("path.is.empty") + " " + file);
            }
            // Every existing cache file starts as a deletion candidate; each cache read
            // successfully below is taken off this list.
            if(file2.exists()) {
                File cacheFiles[];
                if((cacheFiles = file2.listFiles(new FileFilter() {

                    public final boolean accept(File f) {
                        return f.getName().toLowerCase().endsWith(".cache");
                    }

                })) != null && cacheFiles.length > 0) {
                    for(int i = 0; i < cacheFiles.length; i++)
                        list.add(cacheFiles[i]);

                }
            }
            profiles = new ArrayList();
            int i = 0;
            if(iprogressbar != null) {
                iprogressbar.setMinimum(0);
                // Each profile counts for 100 steps, so the bar reaches its maximum after the last
                // file.
                iprogressbar.setMaximum(files.length * 100);
            }
            for(int j = 0; j < files.length; j++) {
                String s = files[j].getAbsolutePath();
                boolean flag = false;
                long l = files[j].lastModified();
                // the cache file name carries the profile name and its modification time
                String s1 = cacheDir + File.separator + files[j].getName().substring(0, files[j].getName().length() - 4) + "_" + l + ".cache";
                File file3;
                if((file3 = new File(s1)).exists()) {
                    FileInputStream fileinputstream = null;
                    try {
                        fileinputstream = new FileInputStream(file3);
                        ObjectInputStream objectinputstream;
                        ElementView elementview;
                        String s2;
                        File file4 = null;
                        // The first value, when present, names a file in the device library
                        // directory that must exist for the profile to be kept; null means no file
                        // is checked.
                        if((s2 = (elementview = (ElementView)(objectinputstream = openCache(fileinputstream)).readObject()).getFirstValue()) != null) {
                            file4 = new File(file1, s2);
                        }
                        if(file4 == null || file4.exists()) {
                            profiles.add(elementview);
                        } else {
                            errorLog += resources.getString("path.is.invalid") + " " + file4 + "\n";
                        }
                        fileinputstream.close();
                        // The entry is removed even when the profile was rejected for a missing
                        // file, so that cache is kept, and flag stops the XML from being parsed
                        // again.
                        list.remove(file3);
                        flag = true;
                    }
                    catch(Throwable throwable) {
                        if(fileinputstream != null) {
                            try {
                                fileinputstream.close();
                            }
                            catch(IOException ioexception) { }
                        }
                    }
                }
                try {
                    if(!flag) {
                        TreeNode treenode;
                        // A null parse result means the profile is neither added nor logged.
                        // Exceptions from parsing other than ConfigException2 leave this method.
                        if((treenode = XmlTreeHandler.parse(s, new BeanFactory(null, getClass().getClassLoader(), "velsato.util.profile.deprecated.xml", iprogressbar))) != null){
                            DeviceLibrary devicelibrary = lookupDeviceLibrary(treenode);
                            ElementView elementview1 = new ElementView(devicelibrary, s);
                            String s3;
                            File file5 = null;
                            if((s3 = elementview1.getFirstValue()) != null) {
                                file5 = new File(file1, s3);
                            }
                            if(file5 == null || file5.exists()) {
                                profiles.add(elementview1);
                                try {
                                    // The cache is written under the same name checked above; a
                                    // write failure is only printed and the profile stays loaded.
                                    FileOutputStream fileoutputstream = new FileOutputStream(file3);
                                    ObjectOutputStream objectoutputstream;
                                    (objectoutputstream = new ObjectOutputStream(fileoutputstream)).writeObject(elementview1);
                                    objectoutputstream.flush();
                                    fileoutputstream.close();
                                }
                                catch(Exception exception) {
                                    exception.printStackTrace();
                                }
                            } 
                            else {
                                errorLog += resources.getString("path.is.invalid") + " " + file5 + "\n";
                            }
                        }
                    }
                }
                catch(ConfigException2 configexception2) {
                    // A failing profile is logged and the loop continues with the next file.
                    errorLog += configexception2.getMessage() + "\n";
                }
                i++;
                if(iprogressbar != null)
                    iprogressbar.setProgress(i * 100);
            }

            // Deletes the cache files still in the list, such as those whose profile changed or
            // disappeared.
            for(int k = 0; k < list.size(); k++)
                ((File)list.get(k)).delete();

            // The registry itself is the Comparator; see compareProfiles for the order.
            Collections.sort(profiles, this);
            loaded = true;
        } else {
            throw new DataException(resources.getString("no.such.path") + " " + file);
        }
    }

    // cache files may only contain classes of this program and of java.lang / java.util
    private static ObjectInputStream openCache(InputStream in) throws IOException {
        return new ObjectInputStream(in) {

            // Checks each serialized class name against the allowed package prefixes. Object
            // arrays such as "[[Lvelsato.X;" are reduced to "velsato.X" (dims 2) before the check,
            // while primitive arrays such as "[I" are resolved without it.
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int dims = 0;
                while(dims < name.length() && name.charAt(dims) == '[')
                    dims++;
                String base = name.substring(dims);
                if(dims > 0) {
                    if(base.startsWith("L") && base.endsWith(";"))
                        base = base.substring(1, base.length() - 1);
                    else
                        return super.resolveClass(desc);
                }
                // Any other package, such as javax, stops deserialization with an
                // InvalidClassException.
                if(!base.startsWith("velsato.") && !base.startsWith("java.lang.") && !base.startsWith("java.util."))
                    throw new InvalidClassException(name, "class not permitted in profile cache");
                return super.resolveClass(desc);
            }

        };
    }

    /**
     * Orders by the concatenation of key, owner and type, so the fields are not compared one by
     * one: key "ab" with owner "c" and key "a" with owner "bc" tie when their types are equal.
     */
    private static int compareProfiles(ElementView elementview, ElementView elementview1) {
        String s = elementview.getKey() + elementview.getOwner() + elementview.getType();
        String s1 = elementview1.getKey() + elementview1.getOwner() + elementview1.getType();
        return s.compareTo(s1);
    }

    /**
     * Converts a timestamp string to epoch milliseconds, choosing the pattern by length: 8
     * characters give a date only, 12 a minute, 14 a second, 17 a minute with zone, and any other
     * length a second with zone. Patterns without a zone use the default time zone. Null, empty or
     * unparseable input gives 0 when flag is true (stored profile times) and the current time when
     * it is false (the requested time).
     */
    private static long parseTimestamp(String s, boolean flag) {
        if(s == null || s.length() == 0) {
            if(flag) {
                return 0L;
            } else {
                return System.currentTimeMillis();
            }
        }
        String s1;
        switch(s.length()) {
        case 8:
            s1 = "yyyyMMdd";
            break;

        case 12:
            s1 = "yyyyMMddHHmm";
            break;

        case 14:
            s1 = "yyyyMMddHHmmss";
            break;

        case 17:
            s1 = "yyyyMMddHHmmZZZZZ";
            break;

        default:
            s1 = "yyyyMMddHHmmssZZZZZ";
            break;
        }
        SimpleDateFormat simpledateformat = new SimpleDateFormat(s1);
        Date date;
        try {
            date = simpledateformat.parse(s);
        }
        catch(ParseException parseexception) {
            if(flag) {
                return 0L;
            } else {
                return System.currentTimeMillis();
            }
        }
        return date.getTime();
    }

    private static DeviceLibrary lookupDeviceLibrary(TreeNode treenode) {
        return (DeviceLibrary)treenode.findNode(velsato.tools.PictureEdit.DeviceLibrary.class);
    }

    /**
     * Returns a new array of the loaded profiles in sorted order, or null before any load has
     * created the list; the ElementView objects themselves are shared.
     */
    public static ElementView[] getProfiles() {
        if(profiles == null) {
            return null;
        }
        Object items[];
        ElementView result[] = new ElementView[(items = profiles.toArray()).length];
        for(int i = 0; i < items.length; i++)
            result[i] = (ElementView)items[i];

        return result;
    }

    /**
     * Finds the profile with key s whose name matches s1 and whose timestamp equals s2, and
     * otherwise falls back to the newest profile older than s2. Names match when either is a
     * prefix of the other, so s1 "TV" matches "TV55" and "T"; a null s1 matches every name. A
     * missing or unparseable s2 means now, and a profile without a valid timestamp counts as time
     * 0.
     */
    public final ElementView findProfile(String s, String s1, String s2) {
        if(profiles == null)
            return null;
        java.util.ArrayList arraylist = new java.util.ArrayList();
        long l = parseTimestamp(s2, false);
        for(int j = 0; j < profiles.size(); j++) {
            ElementView elementview;
            if((elementview = (ElementView)profiles.get(j)) == null || !elementview.getKey().equals(s) || !(s1 == null || elementview.name.startsWith(s1) | s1.startsWith(elementview.name)))
                continue;
            long l4;
            // An exact time match returns at once, even if a later list entry would also match.
            if((l4 = parseTimestamp(elementview.timestamp, true)) == l) {
                return elementview;
            }
            // remember older profiles, the newest of them is used if no exact match exists
            if(l4 < l) {
                arraylist.add(new Candidate(l4, j));
            }
        }

        int size;
        // No candidate means that each matching profile is newer than requested, or that none
        // matched key and name.
        if((size = arraylist.size()) == 0)
            return null;
        long l5 = 0L;
        int k = -1;
        for(int i1 = 0; i1 < size; i1++) {
            Candidate candidate = (Candidate)arraylist.get(i1);
            // k < 0 marks "nothing chosen yet". With equal timestamps the earlier index, i.e. the
            // first in sort order, is kept.
            if(k < 0 || candidate.timestamp > l5) {
                l5 = candidate.timestamp;
                k = candidate.index;
            }
        }

        if(k >= 0)
            return (ElementView)profiles.get(k);
        else
            return null;
    }

    /**
     * Comparator entry used by the sort; both arguments must be ElementView, or the casts throw
     * ClassCastException.
     */
    public final int compare(Object obj, Object obj1) {
        ElementView elementview = (ElementView)obj;
        ElementView elementview1 = (ElementView)obj1;
        return compareProfiles(elementview, elementview1);
    }
    
    /**
     * Pairs a profile's parsed timestamp with its index in profiles, so the fallback can pick the
     * newest older entry after the scan.
     */
    private static final class Candidate {

        final long timestamp;

        final int index;

        Candidate(long l, int i) {
            timestamp = l;
            index = i;
        }
    }
}
