package velsato.system;

import velsato.ise.arch.jcvm.SystemManagement;
import velsato.ise.framework.logger.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static facade over the SystemManagement singleton. Every method forwards the call and logs at
 * debug level.
 */
public class Management {
  private static Log log = LogFactory.getLog(Management.class);
  
  /**
   * Fetched once during class initialization, and shared by all calls.
   */
  protected static SystemManagement m_management = SystemManagement.getInstance();

  /***************************************************************************
  * copies an array from the specified source to the specified position of the
  * specified destination array.
  * @param src      the source array.
  * @param srcPos   starting position in the source array.
  * @param dest     the destination array.
  * @param destPos  starting position in the destination data.
  * @param length   the number of array elements to be copied.
  ***************************************************************************/
  public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
    // The log line comes after the copy, so a copy that throws leaves no debug entry.
    m_management.arraycopy(src, srcPos, dest, destPos, length);
    log.debug("src: "+src+", srcPos: "+srcPos+", dest: "+dest+", destPos: "+destPos+", length: "+length);
  }

  /***************************************************************************
  * Returns the current time in milliseconds as reported by the system
  * management.
  *
  * @return  the current time in milliseconds.
  ***************************************************************************/
  public static short currentTimeMillis() {
    // The result is a short, so it holds only -32768..32767, about 32.8 seconds' worth of
    // milliseconds.
    short value = m_management.currentTimeMillis();
    log.debug("return: "+value);
    return value;
  }

  /***************************************************************************
  * Runs the garbage collector.
  ***************************************************************************/
  public static void gc() {
    log.debug("");
    m_management.gc();
  }

  /***************************************************************************
  * Returns the powerstatus. The value is declared in SystemManagement.
  * @return        the powerstatus.
  ***************************************************************************/
  public static int getPowerStatus() {
    int status = m_management.getPowerStatus();
    log.debug("return: "+status);
    return status;
  }

  /***************************************************************************
  * Returns the specified javacontrol property
  * @param key      Name of the property to be searched.
  * @return         The value of the specified property.
  ***************************************************************************/
  public static String getProperty(String key) {
    // The value is passed through unchanged. Download tests it for null before printing.
    String prop = m_management.getProperty(key);
    log.debug("key: "+key+" > return: "+prop);
    return prop;
  }

  /***************************************************************************
  * halts, stop the Java Virtual Machine running.
  ***************************************************************************/
  public static void halt() {
    log.debug("");
    m_management.halt();
  }

  /***************************************************************************
  * Returns the next key after the specified key. If null will be specified, the first key will be returned.
  * @param  previousKey   the last known key, or null for the first key.
  * @return               the next key after the given previous key or the first key, if previousKey is null.
  *                       If there is no following key, null is returned.
  ***************************************************************************/
  public static String nextKey(String previousKey) {
    // Pass null to get the first key, then pass each result back in until null comes back.
    String nextKey = m_management.nextKey(previousKey);
    log.debug("previousKey: "+previousKey+" > return: "+nextKey);
    return nextKey;
  }

  /***************************************************************************
  * switches the power off.
  ***************************************************************************/
  public static void powerOff() {
    log.debug("");
    m_management.powerOff();
  }

  /***************************************************************************
  * switches the power off.
  * @param time in millisec.
  ***************************************************************************/
  public static void powerOff(int time) {
    log.debug("time: "+time);
    m_management.powerOff(time);
  }

  /***************************************************************************
  * reboots, the Java Virtual Machine.
  * @param reset     reset flag passed to the system management.
  ***************************************************************************/
  public static void reboot(boolean reset) {
    log.debug("reset: "+reset);
    // In Download, the command loop continues into the bank switch if this call returns.
    m_management.reboot(reset);
  }

  /***************************************************************************
  * saves currently existing JavaControl properties.
  ***************************************************************************/
  public static void saveProperties() {
    log.debug("");
    m_management.saveProperties();
  }

  /***************************************************************************
  * sets the class persistence; has no effect here.
  * @param keep     flag for the VM object persistence.
  ***************************************************************************/
  public static void setClassPersistence(boolean keep) {
  }

  /***************************************************************************
  * sets or clears the lock on an object.
  * @param obj      the object.
  * @param lock     lock flag.
  ***************************************************************************/
  public static void setLock(Object obj, boolean lock) {
    log.debug("obj: "+obj+", lock: "+lock);
    m_management.setLock(obj, lock);
  }

  /***************************************************************************
  * defines the property value.
  * @param key      Name of JavaControl property.
  * @param value    Value of JavaControl property.
  * @return         true if the value has been defined, false otherwise.
  ***************************************************************************/
  public static boolean setProperty(String key, String value) {
    // The result is the system management's answer. Download ignores it and reads the property
    // back instead.
    boolean success = m_management.setProperty(key, value);
    log.debug("key: "+key+", value: "+value+" > return: "+success);
    return success;
  }

  /***************************************************************************
  * runs the specified class.
  * @param clss :        Name of class.
  * @param args :        Parameter for main().
  * @param asThread :    Flag for thread-start.
  *                      If true a new thread is started.
  ***************************************************************************/
  public static void start(String clss, String[] args, boolean asThread) {
    // As with arraycopy, logging follows the call, so a start that throws is not logged.
    m_management.start(clss, args, asThread);
    log.debug("clss: "+clss+", args: "+LogUtil.arrayToString(args)+", asThread: "+asThread);
  }

  /***************************************************************************
  * switches to the other flash bank.
  ***************************************************************************/
  public static void switchBank() {
    log.debug("");
    m_management.switchBank();
  }
}
