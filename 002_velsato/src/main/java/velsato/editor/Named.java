package velsato.editor;

/** This interface offers access to a name
 */


public interface Named {
/** Return a name
 *
 *  @return the name
 */
public String getPackageName();
}
