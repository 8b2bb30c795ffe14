package velsato.ise.framework.application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.session.SimClassLoader;
import velsato.util.profile.Profile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapping object holding information about a simulated application and its classpath.
 * Also provides logic to check for a main method.
 */
public class Application {

    private static Log log = LogFactory.getLog(Application.class);

    private Class mainClass;
    private String mainClassName;
    private String path;
    private SimClassLoader classLoader;
    private Profile profile;

    private List classpath = new ArrayList();

    /**
     * If the class loader cannot be created, the error is only logged and classLoader stays null.
     */
    public Application() {
        try {
            classLoader = new SimClassLoader();
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(this + " Error creating SimClassLoader.");
        }
    }

    /**
     * The given path is both added to the class path and stored as the application path.
     */
    public Application(String path, String mainClassName) {

        this();
        addClassPath(path);
        this.path = path;

        // strip the .class extension
        this.mainClassName = mainClassName.replace(".class", "");
    }

    /**
     * Loads the main class by its name.
     */
    public void init() {
        // A failure is only logged. mainClass stays null, so getMainClass retries loading on each
        // call.
        try {
            mainClass = classLoader.loadClass(mainClassName);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(this + " Error while loading " + path + "/" + mainClassName);
        }
    }

    /**
     * Adds a new class path String to the classloader
     * if it hasn't been added before.
     * 
     * @param classPath
     */
    public void addClassPath(String classPath) {
        // Duplicates are detected by exact string comparison, so one directory spelled two ways is
        // added twice.
        if (!classpath.contains(classPath)) {
            classpath.add(classPath);
            classLoader.addPath(classPath);
        }
    }

    /**
     * Adds a new class path to the classloader, using its absolute path.
     * @param classPath
     */
    public void addClassPath(File classPath) {
        // Converting to an absolute path lets relative and absolute forms of the same file
        // collapse to one entry.
        addClassPath(classPath.getAbsolutePath());
    }

    /**
     * Returns the main class. Initializes the application if main class hasn't been set before.
     */
    public Class getMainClass() {
        if (mainClass == null) 
            init();

        return mainClass;
    }

    /**
     * Sets the application path in which all the class files reside.
     * @param path
     */
    public void setPath(String path) {
        this.path = path;      
    }

    /**
     * Returns the path in which the .class files reside.
     * @return path   
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns true if there is a public main(String[] args) method.
     */
    public boolean checkMainClass(Class clazz) {
        try {
            // getMethod finds only public methods, inherited ones included. Static-ness and return
            // type are not checked.
            Class[] mainArgs = {String[].class};
            clazz.getMethod("main", mainArgs);

            return true;
        }
        catch (SecurityException e) {
            // A SecurityException also yields false.
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            // this isn't a valid java main
            return false;
        }

        return false;
    }

    /**
     * Returns the name of the main class.
     */
    public String getMainClassName() {
        return mainClassName;
    }

    /**
     * Sets the full qualified main class
     * @param mainClassName
     */
    public void setMainClassName(String mainClassName) {
        // strip the .class extension
        this.mainClassName = mainClassName.replace(".class", "");
    }

    /**
     * Returns the list of strings holding all the classpath elements needed to init this application.
     */
    public List getClasspath() {
        // Returns the live list. Entries added to it directly do not reach the class loader.
        return classpath;
    }

    /**
     * Sets the classpath needed to init this application.
     * @param classpath
     */
    public void setClasspath(List classpath) {
        // Replacing the list does not change paths already handed to the class loader.
        this.classpath = classpath;      	
    }

    /**
     * Returns the profile of the device the application is built for, null if not set.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String toString() {
        return "Application - " + path + (mainClass != null ? mainClass.getName() : mainClassName);
    }
}
