package velsato.framework.frame;

import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * This class represents an item in the status bar, showing a text and an
 * optional image.
 */
public class StatusBarItem extends ContributionItem {

	/** VelsaTo resource bundle reference. */
  public static ResourceBundle m_resourceBundle = 
		ResourceBundleFactory.getResourceBundle("velsato.framework.frame"); //$NON-NLS-1$
	/** Image loader used for the images of the items. */
  public static ImageLoader m_imageLoader = 
		ImageLoaderFactory.getImageLoader("velsato.framework.frame"); //$NON-NLS-1$

  private String m_text;
  private ImageStream m_imageStream;
  private Image m_image;
  private CLabel m_label;
  public boolean fill;

  /** The preferred width of this item, -1 for the width given by the layout. */
  public int width = 100;

  // -------------------------------------------------------------------------

  /**
   * Create a new item.
   */
  public StatusBarItem() {
    super();
  }
	
  /**
   * Create a new item.
   *
   * @param width The preferred width of this item.
   */
  public StatusBarItem(int width) {
    super();
		this.width = width;
  }

  // -------------------------------------------------------------------------
	
  /** Release all resources held by this contribution item. */
  public void dispose() {
		// The image is nulled after dispose, so a second dispose or a later fill does not dispose
		// it twice.
		if (m_label != null && !m_label.isDisposed()) {
			m_label.dispose();
		}
		if( m_image != null ) {
			m_image.dispose();
			m_image = null;
		}
  }

  /**
   * Part of interface <tt>IContributionItem</tt>.
   */
  public void fill(Composite parent) {

    // The override lets a fixed width replace the layout's width hint; with width -1 the hint
    // passes through unchanged. With width -1, no image and no text, the label reports a width of
    // 0, so an empty item takes no space in the status bar.
    m_label = new CLabel(parent, SWT.LEFT | SWT.SHADOW_IN) {
      @Override
      public final Point computeSize(final int wHint, final int hHint, final boolean changed) {
				Point computedSize = super.computeSize((StatusBarItem.this.width == -1 ? wHint : StatusBarItem.this.width), hHint, changed);
				// An empty label without a fixed width takes no horizontal space.
				if(StatusBarItem.this.width==-1 && m_image==null && (m_text==null || m_text.length()==0)) {
					computedSize.x = 0;
				}
        return computedSize;
      }
		};
		// isDynamic() returns true, so fill can run again for the same item. The image from the
		// previous fill is disposed before a new one is loaded from the stored stream.
		if( m_image != null ) {
			m_image.dispose();
			m_image = null;
		}
		if( m_imageStream != null ) {
			// A known width or height under 16 is passed as -1, and anything else, including an
			// unknown 0, asks for 16. For example, a 12x20 stream gives (-1, 16) and a 0x0 stream
			// gives (16, 16).
			m_image = m_imageLoader.getImage(m_imageStream,
																			 (m_imageStream.width > 0 && m_imageStream.width < 16) ? -1 : 16,
																			 (m_imageStream.height > 0 && m_imageStream.height < 16) ? -1 : 16);
		}
    m_label.setImage(m_image);
    if (m_text != null) {
      m_label.setText(m_text);
    }
  }

  /**
   * Updates the text of the label if it is already visible.
   *
   * @param text The new text of the label.
   */
  public void setText(String text) {
  	// The text is stored even when no label exists yet, so fill applies it later.
  	this.m_text = text;
  	if(m_label!=null && !m_label.isDisposed()) {
		  m_label.setText(text);
    }
  }
	
  /**
   * Sets a new image to the label and updates the label if it is already visible.
   *
   * @param imageStream Stream of the image which should be displayed on the label.
   */
  public void setImage(ImageStream imageStream) {
		// The old image is disposed before it is replaced. The stream is kept so a later fill can
		// rebuild the image.
		if(m_image!=null) {
			m_image.dispose();
			m_image = null;
		}
		if( imageStream != null ) {
	    m_image = m_imageLoader.getImage(imageStream,
																		   (imageStream.width > 0 && imageStream.width < 16) ? -1 : 16,
																			 (imageStream.height > 0 && imageStream.height < 16) ? -1 : 16);
		}
		this.m_imageStream = imageStream;
  	if(m_label!=null && !m_label.isDisposed()) {
	  	m_label.setImage(m_image);
      // The new image may change the size of the label, so the label and
      // its parent are laid out again.
      m_label.layout();
      m_label.getParent().layout();
    }
  }

  /**
   * Part of interface <tt>IContributionItem</tt>.
   */
  public boolean isDynamic() {
    // Returning true makes the manager call fill again on updates instead of reusing the old
    // label.
    return true;
  }

  /**
   * Set the preferred width of the control.
   * @param width The preferred width of this item.
   */
  public void setWidth(int width) {
		this.width = width;
  	// Only the label is laid out here, not its parent.
  	if(m_label!=null && !m_label.isDisposed()) {
      // The label is laid out again to apply the new width.
			m_label.layout(true);
    }
  }

}
