/*
 * Wraps an existing Component and exposes it as a layout component, copying its importance,
 * interface and implementation and delegating most getters to it. Construction needs an interface,
 * an implementation and a "layout" implementation adapter, and throws LayoutException otherwise.
 * The adapter's LayoutNode supplies the name, group title, source name, level and icon key. Its
 * children become NetSignature entries whose members are matched by kind to interface properties,
 * and its items become NavigatorEntry nodes. Name and group are derived from the dotted layoutName
 * when no title is given.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.LayoutNode;
import velsato.editor.MemberGroup;
import velsato.editor.NetSignature;
import velsato.editor.NonSwingDeviceMarker;
import velsato.editor.ParameterDescriptor;
import velsato.editor.ParameterSet;
import velsato.editor.VariableDescriptor;
import velsato.util.component.Component;
import velsato.util.component.IfProperty;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.LayoutImplementationContent;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.drawing.Drawing;
import velsato.util.library.Library;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

public final class LayoutComponent extends Component
{
  /**
   * Fallback loader, tried only when the source library's own loader returns no image stream for
   * the icon key.
   */
  private static final ImageLoader defaultImageLoader = ImageLoaderFactory.getImageLoader("velsato.util.domain.layout");

  
  public String layoutName;
  /**
   * One NetSignature per child member group, in child order.
   */
  private List components = new ArrayList();
  /**
   * One NavigatorEntry per ParameterSet item of the layout node, in item order.
   */
  public List nodes  = new ArrayList();
  /**
   * Flat list of every ParameterDescriptor across all entries, ordered by child and then by
   * member.
   */
  public List properties = new ArrayList();

  
  /**
   * Title from the layout node; when null, getGroup derives the group from layoutName instead.
   */
  private String group;

  /**
   * Starts at 1 but is always overwritten by the layout node's kind in the constructor.
   */
  public int level = 1;
  public String sourceName;
  private ImageStream iconStream;
  private Component wrapped;
  public NonSwingDeviceMarker layoutData;


  public LayoutComponent(Component wrapped)
  	  throws LayoutException 
  {
    this.wrapped = wrapped;
    
    // The three setters must run before the null checks, because the checks read the m_interface
    // and m_implementation fields these setters fill.
    setImportance(wrapped.getImportance());
    setInterface(wrapped.getInterface()); 
    setImplementation(wrapped.getImplementation());
    
    if (m_interface == null)
    {
      throw new LayoutException("No interface found in "+wrapped.getName()+" !");
    }
    if (m_implementation == null)
    {
      throw new LayoutException("No implementation found in "+wrapped.getName()+" !");
    }

    ImplementationAdapter ia = m_implementation.getImplementationAdapterByDomain("layout");
    if (ia == null)
    {
      throw new LayoutException("No layout implementation found in "+wrapped.getName()+" !");
    }
    // The adapter content is cast to LayoutImplementationContent, so an adapter holding any other
    // content type fails here with a ClassCastException.
    LayoutNode lip = ((LayoutImplementationContent)ia.getContent()).getImplementationData();

    layoutName = lip.name;
    group = lip.getTitle();   
    sourceName = lip.description;
    level = lip.kind;
  
    String iconName = lip.key; 
    // With no icon key, iconStream stays null, and that null is still handed to the wrapped
    // component below.
    if (iconName != null)
    {
      ImageLoader il = ImageLoaderFactory.getImageLoader(getSourceLibrary());
      iconStream = il.getImageStream(iconName, -1, -1, false);
      
      if (iconStream == null)
      {
        iconStream = defaultImageLoader.getImageStream(iconName, -1, -1, false);
      }
    }
    
    wrapped.setIcon(iconStream); // HACK: Set correct icon to wrapped component
    
    List children = lip.children;
    
    // Each child becomes a NetSignature. Every parameter kind must be a property id of the
    // interface, or construction fails. Each ParameterDescriptor goes both into the flat properties
    // list and into the entry's own pins.
    for (int i = 0; i < children.size(); i++)
    {
      MemberGroup s = (MemberGroup) children.get(i);
      NetSignature entry = new NetSignature(this, s);
      components.add(entry);
      
      List parameters = s.members;
      
      List params = new ArrayList();
      for (int j = 0; j < parameters.size(); j++)
      {
        VariableDescriptor vi = (VariableDescriptor)parameters.get(j);
        
        String key = vi.kind;
        
        IfProperty property = m_interface.getPropertyById(key);
        
        if (property == null)
        {
          throw new LayoutException("No property "+key+ " " + wrapped.getName() + " !");
        }
        ParameterDescriptor mi2 = new ParameterDescriptor(entry, property, vi);
        properties.add(mi2);
        params.add(mi2);
      }
      // Pins are assigned only after every member of this child has resolved to a property; a
      // missing property aborts the constructor partway, leaving earlier entries in the lists of a
      // half-built object.
      entry.pins = params;
    }
      
    List items = lip.items;
    for (int i = 0; i < items.size(); i++)
    {
      ParameterSet ph = (ParameterSet) items.get(i);
      NavigatorEntry fs = new NavigatorEntry(this, ph);
      nodes.add(fs);
    }
    
    // Runs last because getGroup needs layoutName and group, which are set above.
    wrapped.setGroup(getGroup());
  }
  
  public final String getDomain()
  {
    return wrapped.getDomain();
  }
  
  public final Library getSourceLibrary()
  {
    return wrapped.getSourceLibrary();
  }
  
  public final Description getDescriptionMap()
  {
    return wrapped.getDescriptionMap();
  }

  public final Drawing getDrawing()
  {
    return wrapped.getDrawing();
  }

  public final String getSource()
  {
    return wrapped.getSource();
  }
  
  /**
   * Answers from this component's own state in the superclass, unlike the neighbouring has-methods
   * that ask the wrapped component.
   */
  public final boolean hasDescription()
  {
    return super.hasDescription();
  }

  public final boolean hasDrawing()
  {
    return wrapped.hasDrawing();
  }
  
  public final boolean hasImplementation()
  {
    return wrapped.hasImplementation();
  }

  public final boolean hasInterface()
  {
    return wrapped.hasInterface();
  }
  
  /**
   * Returns the part after the last dot, e.g. "a.b.Filter" gives "Filter". A dot at index 0 (".x")
   * is not treated as a separator, so the whole string is returned.
   */
  public final String getName()
  {
    String layoutName = this.layoutName;
    
    int bp = layoutName.lastIndexOf(".");
    
    if (bp > 0)
    {
      return layoutName.substring(bp + 1);
    }
    else
    {
      return layoutName;
    }
  }
  
  /**
   * Falls back to the part before the last dot: "a.b.Filter" gives "a.b", while "Filter" has no
   * separator and gives null.
   */
  public final String getGroup()
  {
    if (group != null)
    {
      return group;
    }
    else
    {
      int bp = layoutName.lastIndexOf(".");
      return bp > 0 ? layoutName.substring(0, bp) : null;
    }
  }
  
  public final ImageStream getIcon()
  {
    return iconStream;
  }
  
}
