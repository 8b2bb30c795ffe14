package velsato.editor;

/** This interface offers access to a name
 */


public interface Named {
/** Return the package name
 *
 *  @return the package name
 */
public String getPackageName();
}
