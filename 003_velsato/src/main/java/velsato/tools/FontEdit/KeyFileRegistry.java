package velsato.tools.FontEdit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * INTERNAL - Read key files list from property file.
 * 
 */
public final class KeyFileRegistry
{
    /**
     * List to store all of the Fileobejcts of the keyfiles.
     */
    private static List keyFiles = new ArrayList();

    /**
     * Instance holding all of the preferences of the IDE.
     */
    private static PreferencesProperties preferences = new PreferencesProperties("velsato");

    /**
     * Runs once when the class loads. A key file that is missing or fails to load is skipped
     * silently, so the list may end up empty.
     */
    static
    {
        File keyDir = new File("keys");

        String singleKeyFile = preferences.get("key.file", null);
        List keyFileList = preferences.getList("key.file", null);

        // A list stored under "key.file" takes precedence. The single value is used only when no
        // list is stored under that key.
        if (keyFileList == null && singleKeyFile != null)
        {
            try
            {
                keyFiles.add(new KeyFile(singleKeyFile));
            }
            catch (FileNotFoundException e)
            {
                // No keyfile to load.
            }
            catch (KeyLoadException e)
            {
                // No keyfile to load.
            }
        }
        else if (keyFileList != null)
        {
            Iterator iterator = keyFileList.iterator();
            while (iterator.hasNext())
            {
                try
                {
                    // The elements come from an untyped list, so each one is turned into a path
                    // with toString.
                    String path = iterator.next().toString();
                    keyFiles.add(new KeyFile(path));
                }
                catch (FileNotFoundException e)
                {
                    // No keyfile to load.
                }
                catch (KeyLoadException e)
                {
                    // No keyfile to load.
                }
            }
        }
    }

    /**
     * Returns the shared static list itself, not a copy, so a caller's changes are seen by every
     * later caller.
     */
    public static List getKeyFiles()
    {
        return keyFiles;
    }
}
