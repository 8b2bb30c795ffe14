/*
 * Callback that receives the new offset after a ruler scrolls.
 */
package velsato.framework.widgets.ruler;

public interface IScrollListener {
    public abstract void scrolled(float offset);
}
