/*
 * Joins the ChildContainer, IStepListener and ValueCallback contracts into one type.
 */
package velsato.ide;

public interface ConnectionSettingsView extends ChildContainer, IStepListener, ValueCallback {

}
