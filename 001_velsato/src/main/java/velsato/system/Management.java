package velsato.system;

import velsato.ise.arch.jcvm.SystemManagement;
import velsato.ise.framework.logger.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <!-- English -->
 * This class provides some general system functions for the VelsaTo platform.
 * <!-- Deutsch -->
 * Diese Klasse stellt einige allgemeine lowlevel-Funktionen für VelsaTo bereit.
 *
 * @see java.lang.System
 * @see java.lang.Runtime
 */
public class Management {

    /**
     * Every public method forwards to the shared native instance and logs its arguments at debug
     * level.
     */
    private static Log log = LogFactory.getLog(Management.class);

    /**
     * Link to the native implementation.
     */
    protected static SystemManagement m_management = SystemManagement.getInstance();

    /**
     * Turn off the device for the given time.
     *
     * @param time the power-off time.
     */
    public static void powerOff(int time) {
        log.debug("time: " + time);
        m_management.powerOff(time);
    }

    /**
     * Finally turn off the device if possible.
     */
    public static void powerOff() {
        log.debug("");
        m_management.powerOff();
    }

    /**
     * Set the flag to determine if loaded classes should be stored persistently.
     * Has no effect in this implementation.
     */
    public static void setClassPersistence(boolean keep) {
    }

    /**
     * <!-- English -->
     * Invokes the garbage collector.
     * <!-- Deutsch -->
     * Aktiviert den Müllsammler.
     *
     * @see java.lang.System#gc()
     */
    public static void gc() {
        log.debug("");
        m_management.gc();
    }

    /**
     * <!-- English -->
     * This method is used to terminate the Java Virtual machine.
     * <!-- Deutsch -->
     * Beendet die virtuelle Maschine von Java.
     *
     * @see java.lang.System#exit(int)
     * @see java.lang.System#gc()
     */
    public static void halt() {
        log.debug("");
        m_management.halt();
    }

    /**
     * <!-- English -->
     * Reboots the VM.
     * <!-- Deutsch -->
     * Führt einen Neustart der VM aus.
     */
    public static void reboot(boolean reset) {
        log.debug("reset: " + reset);
        m_management.reboot(reset);
    }

    public static short currentTimeMillis() {
        // The value is a short, so it only spans -32768 to 32767.
        short tmpCurrtimeInMillis = m_management.currentTimeMillis();
        log.debug("return: " + tmpCurrtimeInMillis);
        return tmpCurrtimeInMillis;
    }

    public static String nextKey(String previousKey) {
        String tmpNextKey = m_management.nextKey(previousKey);
        log.debug("previousKey: " + previousKey + " > return: " + tmpNextKey);
        return tmpNextKey;
    }

    public static String getProperty(String key) {
        String tmpProperty;
        // The lookup sits inside the log argument. It still runs on every call, because the string
        // is built before debug is invoked, even with debug output off.
        log.debug("key: " + key + " > return: " + (tmpProperty = m_management.getProperty(key)));
        return tmpProperty;
    }

    public static boolean setProperty(String key, String value) {
        boolean tmpSet = m_management.setProperty(key, value);
        log.debug("key: " + key + ", value: " + value + " > return: " + tmpSet);
        return tmpSet;
    }

    public static void saveProperties() {
        log.debug("");
        m_management.saveProperties();
    }

    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
        // The log follows the native call, so a call that throws leaves no log line.
        m_management.arraycopy(src, srcPos, dest, destPos, length);
        log.debug("src: " + src + ", srcPos: " + srcPos + ", dest: " + dest + ", destPos: " + destPos + ", length: " + length);
    }

    public static void start(String clss, String args[], boolean asThread) {
        // Same ordering: if start throws, the class name and arguments are not logged.
        m_management.start(clss, args, asThread);
        log.debug("clss: " + clss + ", args: " + LogUtil.arrayToString(args) + ", asThread: " + asThread);
    }

    public static void switchBank() {
        log.debug("");
        m_management.switchBank();
    }

}
