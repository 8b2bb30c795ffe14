/*
 * A HashMap subclass that adds only a serialization version id.
 */
package velsato.tools.PictureEdit;

import java.util.HashMap;

public final class ParameterMap extends HashMap {
    private static final long serialVersionUID = 1L;
}
