package velsato.ide;

import velsato.editor.FormatInfo;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import velsato.framework.frame.navigators.AbstractTreeLabelProvider;
import velsato.framework.frame.navigators.INavigator;
import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;
import velsato.util.file.FileUtils;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.Image;

/**
 * Common label provider for the project trees. For each node, getTextInternal
 * returns the display text of an IEditableContent (marked with "*" if it was
 * modified) or an IEditableContentChild, the label "root" for an
 * AbstractProjectLayer, strings as they are and files relative to the project
 * directory. getColumnText additionally shows size, format description and
 * modification date of file contents.
 */
public abstract class ProjectTreeLabelProvider extends AbstractTreeLabelProvider {
  /** Reference to the project */
  public Project project;

  /** Reference to internationalisation-Module */
  private final static ResourceBundle bundle = ResourceBundleFactory
      .getResourceBundle ("velsato.ide.navigators"); //$NON-NLS-1$


  /** Basic constructor */
  public ProjectTreeLabelProvider (final INavigator navigator) {
    super (navigator);
  }


  /** Each label provider needs a reference to the project */
  public void setProject (final Project project) {
    this.project = project;
    // File labels are computed relative to the project file, so cached element texts built for the
    // previous project must be dropped.
    clearElementCache ();
  }


  /** Return icon, if there is one. */
  public Image getImage (final Object element) {
    if (element instanceof IEditableContentChild) {
      final ImageStream data = ( (IEditableContentChild) element).getIcon ();
      if (data != null) {
        // Icons are cached by the image stream name, so every stream with the same name shares the
        // first image created for it.
        Image image = (Image) iconCache.get (data.getName ());
        if (image == null) {
          image = ImageFactory.getImage (data, data.width, data.height);
          iconCache.put (data.getName (), image);
        }
        return image;
      }
    }
    return null;
  }


  /**
   * Returns the label text for the given element.
   */
  public String getTextInternal (final Object element) {
    /* the root node */
    if (element instanceof AbstractProjectLayer)
      return "root"; //$NON-NLS-1$

    /* editable contents, marked if they include changed values */
    if (element instanceof IEditableContent) {
      final IEditableContent content = (IEditableContent) element;
      final String text = content.getDisplayText ();
      // A null display text falls through to the final empty-string return.
      if (text != null)
        if (content.isModified (true))
          return text + "*"; //$NON-NLS-1$
        else
          return text;

      /* text nodes */
    } else if (element instanceof String)
      return (String) element;

    /* File Nodes */
    else if (element instanceof File) {
      final File f = (File) element;
      final File pf = project.getFile ();

      // The project's own directory is shown as "." followed by the platform separator.
      if (f.getPath ().equals (pf.getParent ()))
        return "." + File.separatorChar; //$NON-NLS-1$

      // Files below the project's directory are shown by their relative path, with '/' turned into
      // the platform separator.
      if (FileUtils.isParentOf (pf, f))
        return FileUtils.getRelativeDirectory (project.getFile (), f)
            .replace ('/', File.separatorChar);

      // Files outside the project directory are shown by their full path.
      return element.toString ();
    }

    /* other nodes */
    else if (element instanceof IEditableContentChild)
      return ( (IEditableContentChild) element).getDisplayText ();

    return ""; //$NON-NLS-1$
  }


  /**
   * Returns the text of the given column for a node.
   */
  public String getColumnText (final Object element, final int columnIndex) {
    FormatInfo format;

    /*
     * Return main text for first column, else return all listed informations
     * about the files
     */
    switch (columnIndex) {

      /* Filename */
      case 0:
        return getText (element);

      /* File size */
      case 1:
        if ( (element instanceof FileContent)) {
          if (!( (FileContent) element).isEmpty ()) {
            // Return the filesize converted into KB, rounded up
            return ( ( ( (FileContent) element).getFile ().length () + 1023) / 1024) + " KB"; //$NON-NLS-1$
          }
          // A file content that is empty is shown with the localised "not found" text instead of a
          // size.
          return bundle.getString ("not.found");
        }
        break;

      /* Format description */
      case 2:
        // The format is only fetched for non-empty contents; a null format leaves the column
        // empty.
        if ( (element instanceof FileContent) &&
            !( (FileContent) element).isEmpty () &&
            ( (format = ( (FileContent) element).getFormat ()) != null))
          return format.getType ();
        break;

      /* Last modified */
      case 3:
        if ( (element instanceof FileContent) &&
            !( (FileContent) element).isEmpty ()) {
          // get data for filetime format
          final long prop = ( (FileContent) element).getFile ().lastModified ();
          // Short date and short time in the default locale.
          final DateFormat df = DateFormat.getDateTimeInstance (DateFormat.SHORT,
              DateFormat.SHORT);
          final String date = df.format (new Date (prop));
          return date;
        }
        break;
      default:
        break;
    }

    // Unknown columns and non-file elements in columns 1 to 3 get an empty text.
    return ""; //$NON-NLS-1$
  }
}
