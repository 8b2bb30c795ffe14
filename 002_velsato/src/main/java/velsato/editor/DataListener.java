/*
 * Declares one no-argument callback, newDataIncoming, for implementers to supply.
 */
package velsato.editor;

public interface DataListener {
  public abstract void newDataIncoming();
}
