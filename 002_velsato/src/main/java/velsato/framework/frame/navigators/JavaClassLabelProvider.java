package velsato.framework.frame.navigators;

import java.util.HashMap;
import java.util.Iterator;

import velsato.editor.JavaClassItem;
import velsato.util.display.ImageStream;
import velsato.util.project.IEditableContentChild;
import velsato.util.project.Project;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Label providers provide the data and images which are to be displayed in a table cell for a given
 * entry.
 */
public class JavaClassLabelProvider extends AbstractLabelProvider implements ITableLabelProvider
{
  /** Image cache, keyed by icon name. */
  private HashMap m_imageCache = new HashMap();
  /** The size cache for java class. */
  private HashMap m_sizeCache  = new HashMap();

  /**
   * Creates a new label provider.
   * 
   * @param project corresponding project for this provider
   */
  public JavaClassLabelProvider(Project project)
  {
  }

  /**
   * Gets the text for the given java entry.
   * 
   * @param element the element to get the text from
   * 
   * @return the text to display
   * 
   * @see velsato.framework.frame.navigators.AbstractLabelProvider#getTextInternal(java.lang.Object)
   */
  @Override
  public String getTextInternal(Object element)
  {
    // The plain label text is always the column 0 text.
    return getColumnText(element,0);
  }

  /**
   * Gets the image for the given java entry.
   * 
   * @param element the element to get the image from
   * 
   * @return the image to display
   * 
   * @see velsato.framework.frame.navigators.AbstractLabelProvider#getImage(java.lang.Object)
   */
  @Override
  public Image getImage(Object element)
  {
    return getColumnImage(element,0);
  }

  /**
   * Gets column image.
   * 
   * @param element the element to display
   * @param columnIndex the index of the column
   * 
   * @return the image to display
   * 
   * @see ITableLabelProvider#getColumnImage(Object, int)
   */
  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        ImageStream icon;
        // Elements without an icon fall back to the base provider's image.
        if (element instanceof IEditableContentChild && (icon = ((IEditableContentChild )element).getIcon()) != null)
        {
          Image ret;
          // Images are cached by icon name, so icons with the same name share the first image
          // created, at its size. These images are disposed in dispose().
          if ((ret = (Image )m_imageCache.get(icon.getName())) == null)
          {
            ret = m_imageLoader.getImage(icon,icon.width,icon.height);
            m_imageCache.put(icon.getName(),ret);
          }
          return ret;
        }
        else
        {
          // This calls AbstractLabelProvider.getImage, not the override above, so it does not
          // recurse.
          return super.getImage(element);
        }
    }
    // Only column 0 carries an image.
    return null;
  }

  /**
   * Gets column text.
   * 
   * @param element the element to display
   * @param columnIndex the index of the column
   * 
   * @return the text to display
   * 
   * @see ITableLabelProvider#getColumnText(Object, int)
   */
  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    switch (columnIndex)
    {
      case 0:
        if (element instanceof IEditableContentChild)
        {
          return ((IEditableContentChild )element).getDisplayText();
        }
        break;
      case 1:
        if (element instanceof JavaClassItem)
        {
          String qualifiedName = ((JavaClassItem )element).getQualifiedName();
          // The constant pool size is cached by qualified name. A class keeps its first computed
          // value for the life of this provider.
          if (m_sizeCache.containsKey(qualifiedName))
          { return (String )m_sizeCache.get(qualifiedName); }
          String text = String.valueOf(((JavaClassItem )element).getConstantPoolSize());
          m_sizeCache.put(qualifiedName,text);
          return text;
        }
        break;
    }
    // Columns other than 0 and 1, and element types that do not match, show empty text.
    return "";
  }

  /**
   * Dispose.
   * 
   * @see ITableLabelProvider#dispose()
   */
  @Override
  public void dispose()
  {
    super.dispose();
    // Only images created through m_imageCache are disposed here. Images from the base provider
    // are not touched.
    for (Iterator it = m_imageCache.values().iterator(); it.hasNext();)
    {
      Image ima = (Image )it.next();
      ima.dispose();
    }

    // The cache is cleared after disposal so a second dispose() call does not dispose the same
    // images again.
    m_imageCache.clear();
  }

}
