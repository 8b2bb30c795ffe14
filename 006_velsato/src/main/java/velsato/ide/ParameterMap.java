/*
 * A HashMap with untyped Object keys and values that adds no behaviour of its own.
 */
package velsato.ide;

import java.util.HashMap;

public final class ParameterMap extends HashMap<Object, Object> {

	private static final long serialVersionUID = 1L;

}
