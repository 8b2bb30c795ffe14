/*
 * Static table mapping five string keys to shape and connector instances, built once when the
 * class loads. Every lookup of a key returns the same shared instance.
 */
package velsato.ide;

import java.util.Hashtable;

public final class ProcessorRegistry
{
	public static final Hashtable processors;

	private static Hashtable createProcessors()
	{
		Hashtable h;
		(h = new Hashtable()).put("buildin_vertex", new CircleShape());
		h.put("standard", new LayoutConnector());
    h.put("triangle_input", new ArrowFigure2());
    h.put("triangle_output", new ArrowEndpoint());
    h.put("LonWork_input", new ArrowFigure());
    return h;
	}

	static
	{
		processors = createProcessors();
	}
}
