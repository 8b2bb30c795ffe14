package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * SettingsUnmarshaller is responsible to restore a settings Object from
 * parsable xml data.
 */
public final class SettingsUnmarshaller
{

  private String namespace = null;
  private String rootTag = "settings";

  /**
   * Return a previously marshalled settings Object restored from specified xml
   * parser.
   * 
   * @param object the settings Object to be restored.
   * @param uc the IUnmarshallingContext.
   * @return the restored settings Object.
   */
  public final Object unmarshal( Object object, IUnmarshallingContext uc ) throws XMLException
  {
    EditionProperties settings = null;
    // Null creates fresh settings. Any object other than EditionProperties is rejected.
    if (object == null) {
      settings = new EditionProperties();
    } else {
      if (object instanceof EditionProperties) {
        settings = (EditionProperties)object;
      } else {
        throw new XMLException( "Invalid object type for unmarshaller" ); //$NON-NLS-1$
      }
    }

    if (!uc.isAt( namespace, rootTag )) {
      uc.throwStartTagNameError( namespace, rootTag );
    }
    // The name attribute must be read before moving past the start tag.
    settings.edition = uc.attributeText( namespace, "name", null ); //$NON-NLS-1$
    uc.parsePastStartTag( namespace, rootTag );

    // Get preferences data
    PropertyMap map = (PropertyMap)settings.delegate;
    PreferencesUnmarshaller preferencesUnmarshaller = new PreferencesUnmarshaller();
    // Preferences are parsed into the existing map in place.
    preferencesUnmarshaller.unmarshal( map, uc );

    uc.parsePastEndTag( namespace, rootTag );

    return settings;
  }

}
