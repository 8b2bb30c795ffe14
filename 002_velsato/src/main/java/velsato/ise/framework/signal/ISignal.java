/*
 * Contract for signals: conversion to and from the SOAP map, a display name, a timestamp and a
 * list of info entries.
 */
package velsato.ise.framework.signal;

import java.util.List;

import velsato.ise.framework.soap.signals.IRemoteSignal;

public interface ISignal extends IRemoteSignal {
	public abstract void fromSoap();
	public abstract List getInfo();
	public abstract String getName();
    public abstract long   getTimestamp();
    public abstract void toSoap();
	public abstract String toString();
}
