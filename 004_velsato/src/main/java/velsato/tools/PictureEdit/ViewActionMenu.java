package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.plugin.view.action.IViewAction;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Standardimplementierung f&uuml;r MenuItems von EditActions.
 */
public class ViewActionMenu implements IViewMenu {

  public static final ResourceBundle m_globalResourceBundle = ResourceBundleFactory.getResourceBundle("");

  public IViewMenu m_parent;
  public IViewAdapter m_parentView;

  public List m_actions = new ArrayList();

  public String m_text;
  public ImageStream m_icon;

  private ImageStream m_activatedIcon;

  public int m_location;

  public ResourceBundle m_resourceBundle;
  public ImageLoader m_imageLoader;

  /**
   * Konstruktor mit ID, die zugleich als Anzeigetext dient.
   * @param id ID und Anzeigetext.
   */
  public ViewActionMenu(String id) {
    m_text = id;
  }

  /**
   * Festlegen des anzuspechenden Views.
   * @param parent Zu ansprechender View.
   */
  public void setParentView(IViewAdapter parent) {
    m_parentView = parent;
    setParentViewToAllActions(this);
  }

  public void setParentViewToAllActions(IViewAction action) {
    if (m_parentView==null) return;

    if (action instanceof IViewMenu) {
      IViewAction[] actions = ((IViewMenu)action).getActions();
      for (int i = 0, x = actions.length; i<x; i++)
        setParentViewToAllActions(actions[i]);
    } else if (action instanceof IViewAction)
      action.setParentView(m_parentView);
  }

  public void removeParentViewFromAllActions(IViewAction action) {
    if (m_parentView==null) return;

    if (action instanceof IViewMenu) {
      IViewAction[] actions = ((IViewMenu)action).getActions();
      for (int i = 0, x = actions.length; i<x; i++)
        removeParentViewFromAllActions(actions[i]);
    } else if (action instanceof IViewAction)
      action.setParentView(null);
  }

  /**
   * Festlegen des ResourceBundle.
   * @param resBundle ResourceBundle.
   */
  public void setResourceBundle(ResourceBundle resBundle) {
    m_resourceBundle = resBundle;
    for (Iterator iter=m_actions.iterator(); iter.hasNext(); ) {
      IViewAction action = (IViewAction)iter.next();
      action.setResourceBundle(m_resourceBundle);
    }
  }

  /**
   * Festlegen des ImageLoader.
   * @param loader ImageLoader.
   */
  public void setImageLoader(ImageLoader loader) {
    m_imageLoader = loader;
    for (Iterator iter=m_actions.iterator(); iter.hasNext(); ) {
      IViewAction action = (IViewAction)iter.next();
      action.setImageLoader(m_imageLoader);
    }
  }

  /**
   * Aktion an IViewMenu anfügen.
   * @param    action    IViewAction
   */
  public void addAction(IViewAction action) {
    if (m_actions.contains(action)) return;
    m_actions.add(action);
    action.setParentView(m_parentView);

    if (m_resourceBundle!=null)
      action.setResourceBundle(m_resourceBundle);

    if (m_imageLoader!=null)
      action.setImageLoader(m_imageLoader);

    action.setParent(this);
  }

  /**
   * Aktion an bestimmte Position anfügen.
   * @param action IViewAction
   * @param loc Position.
   */
  public void insertAction(IViewAction action, int loc) {
    if (m_actions.contains(action)) return;
    action.setParentView(m_parentView);
    if (loc>=0 && loc<m_actions.size()) m_actions.add(loc, action);
    else m_actions.add(action);

    if (m_resourceBundle!=null)
      action.setResourceBundle(m_resourceBundle);

    if (m_imageLoader!=null)
      action.setImageLoader(m_imageLoader);

    action.setParent(this);
  }

  /**
   * Aktion vor ID einfügen.
   * @param action IViewAction
   * @param id ID vor welche die Aktion eingefügt werden soll.
   */
  public void insertActionBefore(IViewAction action, String id) {
    insertActionBefore(action, findActon(id));
  }

  /**
   * Aktion vor gegebene Aktion einfügen.
   * @param action IViewAction
   * @param nextAction Aktion vor welche die Aktion eingefügt werden soll.
   */
  public void insertActionBefore(IViewAction action, IViewAction nextAction) {
    if (m_actions.contains(action)) return;
    action.setParentView(m_parentView);
    int index = m_actions.indexOf(nextAction);
    if (index>=0 && index<m_actions.size()) m_actions.add(index, action);
    else m_actions.add(action);

    if (m_resourceBundle!=null)
      action.setResourceBundle(m_resourceBundle);

    if (m_imageLoader!=null)
      action.setImageLoader(m_imageLoader);

    action.setParent(this);
  }

  /**
   * Aktion nach ID einfügen.
   * @param action IViewAction
   * @param id ID nach welche die Aktion eingefügt werden soll.
   */
  public void insertActionAfter(IViewAction action, String id) {
    insertActionAfter(action, findActon(id));
  }

  /**
   * Aktion nach gegebene Aktion einfügen.
   * @param action IViewAction
   * @param prevAction Aktion nach welche die Aktion eingefügt werden soll.
   */
  public void insertActionAfter(IViewAction action, IViewAction prevAction) {
    if (m_actions.contains(action)) return;
    action.setParentView(m_parentView);
    int index = m_actions.indexOf(prevAction)+1;
    if (index>=0 && index<m_actions.size()) m_actions.add(index, action);
    else m_actions.add(action);

    if (m_resourceBundle!=null)
      action.setResourceBundle(m_resourceBundle);

    if (m_imageLoader!=null)
      action.setImageLoader(m_imageLoader);

    action.setParent(this);
  }

  /**
   * Alle Aktionen entfernen.
   */
  public void removeAll() {
    removeParentViewFromAllActions(this);
	m_actions.clear();
  }

  /**
   * Aktion entfernen.
   */
  public void removeAction(IViewAction action) {
    if (m_actions.contains(action)) {
	    action.setParentView(null);
		m_actions.remove(action);
	}
  }

  /**
   * Aktion nach ID entfernen.
   */
  public void removeAction(String id) {
    for (Iterator iter=m_actions.iterator(); iter.hasNext(); ) {
      IViewAction action = (IViewAction)iter.next();
      if (action.getID().equals(id)) {
        action.setParentView(null);
        m_actions.remove(action);
        break;
      }
    }
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public IViewAction[] getActions() {
    return (IViewAction[])m_actions.toArray(new IViewAction[m_actions.size()]);
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public void setText(String text) {
    m_text = text;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public String getText() {
    if (m_resourceBundle!=null)
      return m_resourceBundle.getString(m_text);
    return m_globalResourceBundle.getString(m_text);
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public void setIcon(ImageStream icon) {
    m_icon = icon;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public ImageStream getIcon() {
    return m_icon;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public void setActivatedIcon(ImageStream icon) {
    m_activatedIcon = icon;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public ImageStream getActivatedIcon() {
    return m_activatedIcon;
  }

  /**
   * Position zusammenfügen.
   */
  public void addLocation(int location) {
    m_location |= location;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public boolean isLocation(int location) {
    if ((m_location & location) !=0 ) return true;
    return false;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public String getToolTipText() {
    return null;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public IViewMenu getParent() {
    return m_parent;
  }

  /**
   * Methode &uuml;berschrieben.
   */
   public void setParent(IViewMenu parent) {
     m_parent = parent;
     m_parent.addAction(this);
   }

  /**
   * Methode &uuml;berschrieben.
   */
  public String getID() {
    return m_text;
  }

  public final IViewAction findActon(String id) {
    for (int i=m_actions.size()-1; i>=0; i--) {
      IViewAction action = (IViewAction)m_actions.get(i);
      if (id.equals(action.getID()) ) return action;
      if (action instanceof IViewMenu) {
        IViewAction result = ((IViewMenu)action).findActon(id);
        if (result!=null) return result;
      }
    }
    return null;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public boolean isEnabled() {
    for (int i=m_actions.size()-1; i>=0; i--) {
      IViewAction action = (IViewAction)m_actions.get(i);
      if (action.isEnabled()) return true;
    }
    return false;
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public void setEnabled(boolean enabled) {
    for (int i=m_actions.size()-1; i>=0; i--) {
      IViewAction action = (IViewAction)m_actions.get(i);
      action.setEnabled(enabled);
    }
  }

  /**
   * Methode &uuml;berschrieben.
   */
  public void setSelected(boolean selected) {
    for (int i=m_actions.size()-1; i>=0; i--) {
      IViewAction action = (IViewAction)m_actions.get(i);
      action.setSelected(selected);
    }
  }

  /**
   * Setzt ein &uuml;bergebenes Objekt.
   */
  public void setValue(Object object) {
  }

  /**
   * Gibt die ResourceBundle zur&uuml;ck.<br>
   * Wenn keine ResourceBundle f&uuml;r die Aktion existiert wird, eine
   * global g&uuml;ltige&nbsp; Instanz zur&uuml;ckgegen.
   * @return ResourceBundle.
   */
  public ResourceBundle getResourceBundle() {
    if (m_resourceBundle!=null)
      return m_resourceBundle;
    return ResourceBundleFactory.getResourceBundle("");
  }

  /**
   * Gibt den ImageLoader zur&uuml;ck.
   * @return ImageLoader.
   */
  public ImageLoader getImageLoader() {
    return m_imageLoader;
  }
}
