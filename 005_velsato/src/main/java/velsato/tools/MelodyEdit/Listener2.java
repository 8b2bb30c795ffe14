package velsato.tools.MelodyEdit;

/*
 * A section describing a listener.
 */
public interface Listener2 extends Section {
}
