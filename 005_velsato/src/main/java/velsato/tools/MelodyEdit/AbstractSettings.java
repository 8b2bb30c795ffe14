package velsato.tools.MelodyEdit;

import java.io.Serializable;

/**
 * Base of the serializable settings such as BaseSettings.
 */
public abstract class AbstractSettings implements Serializable {

	private static final long serialVersionUID = 1L;
}
