/*
 * Maps shape coordinates into view space for subclass visitors. transformX and transformY first
 * apply one of eight quarter-turn or mirror orientations chosen by the transformation code, then
 * add the offset, then multiply by scale. computeBounds uses the same mapping to turn a rectangle
 * into a bounding rectangle.
 */
package velsato.editor;

import velsato.ide.FloatRect;
import velsato.util.FloatPoint;
import velsato.util.component.Transformation;
import velsato.util.drawing.AbstractShapeVisitor;

/**
 * An abstract class for structure editor visitors.
 */
public abstract class TransformingShapeVisitor 
extends AbstractShapeVisitor
{
    /**
     * Codes other than 1 to 7 hit no case, so coordinates keep their orientation.
     */
    public Transformation transformation = new Transformation();
    
    public FloatPoint offset = new FloatPoint(0.0f, 0.0f);

    public float scale = 1.0f;

    public final void setOffset(float x, float y)
    {
        this.offset = new FloatPoint(x, y);
    }
           
    public final float transformX(float x, float y)
    {
        float ret = x;

        // Example: code 1, offset (10,5), scale 2, point (3,4) gives x = (-4 + 10) * 2 = 12, and
        // transformY gives y = (3 + 5) * 2 = 16.
        switch (this.transformation.transformation)
        {
            case 1:
                ret = -y;
                break;
            case 2:
                ret = -x;
                break;
            case 3:
                ret =  y;
                break;

            case 4:
                ret = -x;
                break;
            case 5:
                ret = -y;
                break;
            case 6:
                ret =  x;
                break;
            case 7:
                ret =  y;
                break;
        }
        
        // The offset is added in oriented but unscaled units, so it is scaled together with the
        // point.
        return (ret + this.offset.x) * this.scale;
    }

    public final float transformY(float x, float y)
    {
        float ret = y;

        switch (this.transformation.transformation)
        {
            case 1:
                ret =  x;
                break;
            case 2:
                ret = -y;
                break;
            case 3:
                ret = -x;
                break;
                
            case 4:
                ret =  y;
                break;
            case 5:
                ret = -x;
                break;
            case 6:
                ret = -y;
                break;
            case 7:
                ret =  x;
                break;
        }  
        
        return (ret + this.offset.y ) * this.scale;
    }

    /**
     * Every orientation maps an axis-aligned rectangle onto another one, so mapping two opposite
     * corners is enough; with code 2 and rectangle (0,0,4,2) the corners become (0,0) and (-4,-2),
     * so the second corner can lie before the first.
     */
    public final FloatRect computeBounds(float x, float y, float width, float height)
    {
        float x0 = x;
        float y0 = y;
        float x1 = x + width;
        float y1 = y + height;
    
        float tx0 = transformX(x0, y0);
        float ty0 = transformY(x0, y0);
        float tx1 = transformX(x1, y1);
        float ty1 = transformY(x1, y1);
    
        FloatRect bb = new FloatRect();
    
        bb.setFromPoints(new FloatPoint(tx0, ty0), new FloatPoint(tx1, ty1));
        
        return bb;
    }

}
