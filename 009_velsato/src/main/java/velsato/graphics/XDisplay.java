package velsato.graphics;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.displaybuffer.AbstractDisplayBuffer;

public class XDisplay extends AbstractXGraphics {

    public XDisplay() {
        // get the model entity for Display
        super((AbstractDisplayBuffer)APIMapper.getInstance().getModelEntity("velsato.graphics.XDisplay"));
    }
    
    /**
     * Create a clone of this xgraphics object with all status attributes.
     * 
     * @return The new XGraphics object with all status attributes.
     */
    public synchronized XGraphics cloneXGraphics() {
        // The clone is a new XDisplay built by the constructor; color, background, font, clip,
        // translation and draw mode are then copied over from this instance.
        XGraphics gc = new XDisplay();
        gc.setColor(getColor());
        gc.setBackground(getBackground());
        gc.setFont(getFont());
        gc.setClip(getClipX(),getClipY(),getClipWidth(),getClipHeight());
        gc.translate(getTranslateX(),getTranslateY());
        gc.setDrawMode(getDrawMode());
        return gc;
    }
    
}
