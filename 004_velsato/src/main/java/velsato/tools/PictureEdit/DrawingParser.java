/*
 * Reads a drawing element from an unmarshalling context into an ItemContainer, creating the
 * container when none is passed. Each child goes through one ShapeUnmarshaller built with this
 * parser's namespace and version, and only the non-null LayoutBox results are kept.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/* 
 * Parses a drawing element into its list of shapes.
 */
public final class DrawingParser
{
	private String namespace;
	private int version;
	public DrawingParser()
	{
		this(null, 0);
	}
	public DrawingParser(String namespace, int version)
	{
		this.namespace = namespace;
		this.version = version;
	}
    public final ItemContainer parseDrawing(ItemContainer data, final IUnmarshallingContext ctx)
    throws XMLException
    {
        if (data == null)
        {
          	 data = new ItemContainer();
        }
        
    	// Fails at once if the current start tag is not drawing, before anything is consumed.
    	if (!ctx.isAt(namespace, "drawing"))
    	{
    	    ctx.throwStartTagNameError(namespace, "drawing");
    	}
    	
    	ctx.parsePastStartTag(namespace, "drawing");
    	
    	ShapeUnmarshaller unmarshaller = new ShapeUnmarshaller(namespace, version);
        List buffer = new ArrayList();
        while (!ctx.isEnd())
        {
			final LayoutBox item;
			if ((item = (LayoutBox) unmarshaller.unmarshal(null, ctx)) != null)
			{
			  	buffer.add(item);
			}
        }
        // Replaces any existing items list outright, so earlier items in a passed container are
        // not kept.
        data.items = buffer;
        ctx.parsePastEndTag(namespace, "drawing");
        return data;
    }
}
