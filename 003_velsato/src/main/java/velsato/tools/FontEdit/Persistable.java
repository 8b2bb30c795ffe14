package velsato.tools.FontEdit;

import java.io.Serializable;

/**
 * Marker interface for components that are persisted through java serialization.
 */
public interface Persistable extends Serializable {

}
