package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

import velsato.tools.MelodyEdit.PropertyDataType;

/**
 * A property entry
 * use getPropertyDataType to obtain a corresponding
 * PropertyDataType instance. The entry relevant data
 * <pre>
 * lable - the name in the property table
 * value - the value to set via the corresponding PropertyDataType instance
 * type  - the PropertyDataType instance to use
 * key   - internal key to identify the value. E.g. received by
 *         the <code>setValue()</code> Method
 * choice - The option list if the input is limited to a list of values.
 *          Otherwise, this entry is null.
 * access - read access is always allowed, write access can be ralled
 *          via the <code>write</code> flag.
 * help   - optional help resource key. Header and value resource is
 *          determined via suffix extensions.
 * icon - optional icnon identifier of the parent Object.
 * </pre>
 */
public class Entry extends XMLNode implements PropertyAcceptable, SimulationAcceptable {

  /** name of the tag */
  public String tag;
  
  /** the value */
  public String value;
  
  /** the key to identify this entry */
  public String key;
  
  /** the name in the table */
  public String name;

  /** the help resource key */
  public String help;

  /** datatype information */
  public String type;

  /** list of options, if given */
  public Vector choice;

  /** list of ranges, if given */
  public Vector range;

  /** read access. Defaults to <code>rw</code>. If write access
   * is restricted, then set access to <code>r</code>
   */
  public String access = "rw";

  /** frame icon identifier */
  public String icon;

  /**
   * -1 marks an entry that is not shown in the table; otherwise this holds its table row.
   */
  private int tableRow = -1;
  
  private static final boolean debug = false;
  
  /**
   * Returns a datatype instance which suits the type members.
   * Returns null if the type member knows no suitable PropertyDataType class.
   * @return PropertyDataType instance
   */
  public PropertyDataType getPropertyDataType() {
    PropertyDataType ret = null;
    try {
      // type must be a simple class name in velsato.properties.types with an accessible
      // no-argument constructor. A missing class or a failed instantiation yields null.
      Class clazz = Class.forName("velsato.properties.types." + type); 
      ret = (PropertyDataType)clazz.newInstance();    	
      
    } catch (ClassNotFoundException e) {
    } catch (InstantiationException e) {
    } catch (IllegalAccessException e) {
    }
    return ret;    
  }
  
  
  public void setVisible(int index) {
    tableRow = index;
  }
  
  /**
   * Despite its name, this returns the table row index, or -1 when hidden.
   */
  public int isVisible() {
    return tableRow;
  }

  public String toString() {
    return name;
  } 
  
  /**
   * Range and Choice children are stored both in children and in their own list, which is created
   * on the first child of that kind.
   */
  public void add(XMLNode child) {
    super.add(child);
    if (child instanceof Range) {
      addRange((Range)child);
    } else if (child instanceof Choice) {
      addChoice((Choice)child);
    }
  }
  
  /**
   * The typed lists are updated only when the base removal succeeded.
   */
  public boolean remove(XMLNode child) {
    boolean ret = super.remove(child);
    if (ret) {
      if (child instanceof Range) {
        if (range != null) {
          range.remove(child);
        }
      } else if (child instanceof Choice) {
        if (choice != null) {
          choice.remove(child);
        }
      }
    }
    return ret;
  }
  
  private void addRange(Range range) {
    if (this.range == null) this.range = new Vector();
    this.range.add(range);
  }
  
  private void addChoice(Choice choice) {
    if (this.choice == null) this.choice = new Vector(); 
    this.choice.add(choice);
  }
  
  /**
   * Returns null rather than an empty array when there are no ranges; getChoices follows the same
   * rule.
   */
  public Range[] getRanges() {
    if (range  == null || range.size() == 0) return null;
    Object[] ttd = range.toArray();
    Range[] ret = new Range[ttd.length];
    for(int i=0; i<ttd.length; i++) {
      ret[i] = (Range)ttd[i];
    }
    return ret;
  }
  
  public Choice[] getChoices() {
    if (choice  == null || choice.size() == 0) return null;
    Object[] ttd = choice.toArray();
    Choice[] ret = new Choice[ttd.length];
    for(int i=0; i<ttd.length; i++) {
      ret[i] = (Choice)ttd[i];
    }
    return ret;
  }

}
