/*
 * Keeps FilePort entries for folders on the local file system. At construction it restores them
 * from the child nodes of the driver's settings, each with a "profile" and a "path" key. The
 * entries list is static and shared by every caller. createEntry stores a new entry under the
 * lowest unused numeric settings node, and removeEntry drops both the list entry and its settings
 * node. findEntry matches folders by canonical path.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.util.display.ImageStream;
import velsato.util.file.FileUtils;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.profile.ProfileIdentifier;
import velsato.util.properties.IProperties;

/**********************************************************
 * device driver for a local file-system
 *
 */
public class FileDriver implements DeviceDriver {
    /**
     * Each child node of these settings holds the properties of one entry.
     */
    private static final IProperties driverProperties = new DeveloperSettings("velsato.framework.comm.FileDriver");

    private static ImageStream icon;
    /**
     * The entries list is static and shared. The constructor refuses a second instance while
     * DriverRegistry reports the driver as loaded.
     */
    private static List entries;

    static {
        // When imageLoader is null, icon stays null and getImageStream returns null.
        if (imageLoader != null) {
            icon = imageLoader.getImageStream("filesystem.gif");
        }
        entries = new ArrayList();
    }

    public FileDriver() throws InstantiationException {
        if (DriverRegistry.isDriverLoaded("FileDriver")) {
            throw new InstantiationException();
        }

        String[] names = driverProperties.getChildrenNames();
        IProperties cur;
        // The null check on names lets a settings node with no children yield no entries.
        for (int i = 0; names != null && i < names.length; i++) {
            String name = names[i];
            cur = driverProperties.getProperties(name, null);

            String profile;
            // A child without a "profile" key is skipped entirely.
            if ((profile = cur.get("profile", null)) == null) {
                continue;
            }
            try {
                String path = cur.get("path", null);
                // When "path" is missing and the child name passes FileUtils.checkDirectoryName,
                // the name itself becomes the folder. Its absolute path is written back to the
                // settings, so a child "build" gets the absolute path of "build" under the working
                // directory.
                if (path == null && FileUtils.checkDirectoryName(name)) {
                    path = new File(name).getAbsolutePath();
                    cur.put("path", path);
                }

                Profile p;
                if (path == null) {
                    continue;
                }
                // An entry is added only when the factory returns a profile, and a
                // VelsaToException2 from any step drops just this child.
                if ((p = ProfileFactory.createProfile(new ProfileIdentifier(profile))) != null) {
                    addEntry(new File(path), p, cur);
                }
            } catch (VelsaToException2 e) {
                //ansonsten wird der Eintrag ignoriert
            }
        }
    }

    static public FileDriver getInstance() {
        return (FileDriver) DriverRegistry.getDriver("FileDriver");
    }

    public String getName() {
        return "File-system";
    }

    /**
     * The live shared list is returned, so changes made by a caller change the driver's entries.
     */
    public List getChildren() {
        return entries;
    }

    public List getRoots() {
        // A new empty list is returned on each call.
        return new ArrayList();
    }

    private TargetDevice addEntry(File folder, Profile profile, IProperties props) {
        // An entry equal to the new one by FilePort.equals is removed and its settings node
        // deleted. The new entry is then appended at the end of the list.
        FilePort entry = new FilePort(folder, this, profile, props);
        if (entries.contains(entry)) {
            FilePort old = (FilePort) entries.remove(entries.indexOf(entry));
            old.properties.remove();
        }
        entries.add(entry);
        return entry;
    }

    public static TargetDevice createEntry(File targetPath, Profile profile) {
        int i = 0;
        String[] names = driverProperties.getChildrenNames();
        if (names != null) {
            List l = Arrays.asList(names);
            // The loop stops at the smallest non-negative integer not used as a child name.
            // Children "0", "1" and "3" give i = 2, and no children give 0.
            for (; l.contains(String.valueOf(i)); i++) {
                ;
            }
        }
        IProperties props = driverProperties.getProperties(String.valueOf(i), null);
        props.put("path", targetPath.getAbsolutePath());
        // This goes through getInstance, so the driver must already be registered with
        // DriverRegistry.
        return FileDriver.getInstance().addEntry(targetPath, profile, props);
    }

    public static void removeEntry(TargetDevice entry) {
        int i;
        // An entry that is not in the list leaves the list and the settings unchanged.
        if ((i = entries.indexOf(entry)) >= 0) {
            FilePort file = (FilePort) entries.get(i);
            IProperties props = file.properties;
            props.remove();
            entries.remove(i);
        }
    }

    public static TargetDevice findEntry(File folder) {
        for (Object entry1 : entries) {
            FilePort entry = (FilePort) entry1;
            try {
                // Canonical paths make different spellings of one folder match. If resolving them
                // throws, only this entry is compared by absolute path instead. The first match
                // wins, and no match gives null.
                if (entry.folder.getCanonicalPath().equals(folder.getCanonicalPath())) {
                    return entry;
                }
            } catch (IOException e) {
                if (entry.folder.getAbsolutePath().equals(folder.getAbsolutePath())) {
                    return entry;
                }
            }
        }
        return null;
    }

    public void refresh() {
    }

    public ImageStream getImageStream() {
        return icon;
    }

    public String getDescription() {
        return "FileDriver";
    }

    public String toString() {
        return "File Driver";
    }
}
