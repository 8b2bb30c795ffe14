/*
 * Provides string properties that are loaded as soon as the object is built and are written back
 * to the user path. Loading tries four sources in turn: the user file, the fallback file, a system
 * resource named by the user path, and a system resource named by the fallback path. Typed getters
 * and setters convert between strings and booleans, ints, arrays and vectors on top of the
 * inherited Properties table.
 */
package velsato.tools.FontEdit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public final class ConfigProperties extends Properties {
    /**
     * The paths and header given to this instance, used by save().
     */
    private String userPropsPath;
    /**
     * May be null, in which case every fallback step of loading is skipped.
     */
    private String fallbackPropsPath;
    private String header;

    public ConfigProperties(String userPropertiesPath, String fallbackPropertiesPath, String headerText) {
        userPropsPath = userPropertiesPath;
        fallbackPropsPath = fallbackPropertiesPath;
        header = headerText;
        loadProperties();
    }

    /**
     * Keeps only keys whose string form contains pattern; for example, pattern "font" keeps
     * "font.size" and removes "window.x".
     */
    public final void removeKeysNotContaining(String pattern) {
        Enumeration keys = keys();
        while (keys.hasMoreElements()) {
            Object element = keys.nextElement();
            if (element.toString().indexOf(pattern) < 0) {
                remove(element);
            }
        }
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        // Boolean(String) yields true only for "true" in any letter case, so any other stored text
        // reads as false, not as the default.
        return new Boolean(value).booleanValue();
    }

    public final int getInt(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        // The default is used only when the key is missing; a present but non-numeric value makes
        // new Integer throw NumberFormatException.
        return new Integer(value).intValue();
    }

    public final String getString(String key, String defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public final void setInt(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public final void setBoolean(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * Each element is followed by ";", so {"a", "b"} is stored as "a;b;" and an empty array as "".
     */
    public final void setArray(String key, Object[] objects) {
        String objectString = "";
        for (int i = 0; i < objects.length; i++) {
            objectString += objects[i] + ";";
        }
        setProperty(key, objectString);
    }

    public final Vector getVector(String key) {
        String value = getProperty(key);
        // The raw value, which is null when the key is absent, goes unchanged to
        // TextUtils.splitPath.
        return TextUtils.splitPath(value);
    }

    public final void setString(String key, String value) {
        if (value == null) {
            // Null becomes "" because Properties, being a Hashtable, throws NullPointerException
            // on a null value.
            value = "";
        }
        setProperty(key, value);
    }

    private void loadProperties() {
        boolean cannotLoadFontFile = false;

        // try loading the user properties
        try (FileInputStream in = new FileInputStream(userPropsPath)) {
            super.load(in);
            // Returns without saving, since the user file is already the source.
            return;
        } catch (Exception ex) {
        }

        // on failure try to load the fallback properties
        if (fallbackPropsPath != null) {
            try (FileInputStream in = new FileInputStream(fallbackPropsPath)) {
                super.load(in);
                // Copies the fallback into the user path so the next start loads the user file
                // directly.
                save();
                return;
            } catch (Exception ex) {
            }
        }

        // On failure load the system resource
        InputStream stream = null;
        // The user path is reused as a classpath resource name for the resource lookups.
        String fontfile = userPropsPath;
        stream = ClassLoader.getSystemResourceAsStream(fontfile);
        cannotLoadFontFile = stream == null;
        if (!cannotLoadFontFile) {
            try (InputStream in = stream) {
                super.load(in);
                cannotLoadFontFile = false;
            } catch (IOException e) {
                cannotLoadFontFile = true;
            }
        }

        if (cannotLoadFontFile) {
            cannotLoadFontFile = true;
            if (fallbackPropsPath != null) {
                stream = ClassLoader.getSystemResourceAsStream(fallbackPropsPath);
                if (stream != null) {
                    try (InputStream in = stream) {
                        super.load(in);
                        cannotLoadFontFile = false;
                    } catch (IOException e) {
                        cannotLoadFontFile = true;
                    }
                } else {
                    cannotLoadFontFile = true;
                }
            }
            if (cannotLoadFontFile) {
                System.err.println("Property file could not be loaded!");
            }
        }
        // Runs after a resource load and also after total failure, so the user file is written
        // either way.
        save();
    }

    public final void save() {
        try (FileOutputStream out = new FileOutputStream(userPropsPath)) {
            super.store(out, header);
        } catch (Exception e) {
            // Save failures are printed, not thrown, so construction never fails on a read-only
            // path.
            System.out.println("Property file could not be saved: " + e);
        }
    }
}
