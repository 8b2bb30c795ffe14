package velsato.tools.PictureEdit;

/**
 * Runtime unmarshalling context.
 */

public interface dq {}
