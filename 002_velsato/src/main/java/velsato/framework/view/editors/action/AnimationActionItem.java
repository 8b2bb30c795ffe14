/*
 * Holds an animated image and a background colour for an editor action shown as text. start and
 * stop pass through to the image and do nothing while no image is set.
 */
package velsato.framework.view.editors.action;

import velsato.framework.view.action.ActionItem;
import velsato.framework.widgets.AnimatedImage;

import org.eclipse.swt.graphics.Color;

public class AnimationActionItem extends ActionItem implements IExtendedEditorActionItem {

    private AnimatedImage m_animatedImage;
    private Color m_backgroundColor;

    public AnimationActionItem(String caption) {
        super(caption);
        m_type = TYPE_TEXT;
    }

    public void start() {
        if (m_animatedImage != null) {
            m_animatedImage.start();
        }
    }

    public void stop() {
        if (m_animatedImage != null) {
            m_animatedImage.stop();
        }
    }

    public void setAnimatedImage(AnimatedImage animatedImage) {
        m_animatedImage = animatedImage;
        // Replacing the image fires an action event, but changing the background colour fires
        // none.
        fireActionEvent(16);
    }

    public AnimatedImage getAnimatedImage() {
        return m_animatedImage;
    }
    
    public void setBackgroundColor(Color backgroundColor) {
        m_backgroundColor = backgroundColor;
    }
    
    public Color getBackgroundColor() {
        return m_backgroundColor;
    }

}
