/*
 * Keeps an element's scale, vertical offset, visibility, layer and origin, and turns
 * element-relative coordinates into pixels. init stores these settings before calling the
 * subclass's draw, and setPosition stores origin and offset before asking the subclass for
 * getPosition.
 */
package velsato.editor;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.GC;

/**
 * Base class for elements drawn relative to an origin with a scale.
 */
public abstract class Drawable {
    
    public float scale;
    public float offsetY;
    public boolean visible;
    public int layer;
    public FloatPoint origin;
    
    public final void init(GC gc, String ID, float offsetY, FloatPoint origin, float scale, Transformation transformation, boolean visible, int layer) {
        this.scale = scale;
        this.origin = origin;
        this.offsetY = offsetY;
        this.visible = visible;
        this.layer = layer;
        draw(gc, transformation);
    }
    
    public abstract void draw(GC gc, Transformation transformation);
	
    /**
     * Adds origin.x before scaling: origin.x 2, x 3, scale 10 gives 50. origin must be set first
     * or this throws NullPointerException.
     */
    public final int toPixelX(float x) {
        return scaleToPixels(origin.x + x);
    }

    public final int toPixelY(float y) {
        return scaleToPixels(origin.y + y);
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
     */
    public final int scaleToPixels(float size) {
    	return Math.round(size * scale);
    }

    /**
     * scale keeps its last value.
     */
    public final FloatPoint setPosition(String ID, float offsetY, FloatPoint origin, Transformation transformation) {
        this.origin = origin;
        this.offsetY = offsetY;
        return getPosition(transformation);
    }
    
    public abstract FloatPoint getPosition(Transformation transformation);
	
}
