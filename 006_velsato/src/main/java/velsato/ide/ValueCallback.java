/*
 * Callback that receives a ProfileSource, a value and an int TYPE argument.
 */
package velsato.ide;

public interface ValueCallback {
    void invoke(ProfileSource source, Object value, int TYPE);
}
