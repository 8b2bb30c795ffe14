/*
 * Holds the VHDL-side data of a component and converts it to and from XML through marshalling
 * contexts. The data is a localized description, resource names with a top flag and an optional
 * component type, a list of dependency entity names and an optional clock bean. marshal writes the
 * dependencies, then the resources, then the clock. unmarshal walks the child elements until the
 * end, dispatching on their names and skipping unknown ones. The top flags and component types
 * live in two maps keyed by the same resource name. While reading, only resources whose type
 * attribute equals DOMAIN are kept.
 */
package velsato.util.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import velsato.util.component.beans.ClockBean;
import velsato.util.description.Description;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class VHDLImplementationContent extends AbstractImplementationContent
{
	/**
	 * ENTITY_ELEMENT_NAME and DOMAIN share one value; DOMAIN is also the type attribute written on
	 * each resource and the type required when reading one back.
	 */
	final public static String ENTITY_ELEMENT_NAME = "vhd" ;
	final public static String DOMAIN = "vhd" ;

	final public static String ATTRIBUTE_ELEMENT_DESCRIPTION = "description";

	final public static String ATTRIBUTE_ELEMENT_LOCALE = "locale";

	final public static String ATTRIBUTE_ELEMENT_RESOURCE = "resource";

	final public static String ATTRIBUTE_ELEMENT_RESOURCELIST = "resources";

	final public static String ATTRIBUTE_ELEMENT_DEPENDECYLIST = "dependencies";

	final public static String ATTRIBUTE_ELEMENT_ENTITY = "entity";

	final public static String ATTRIBUTE_ELEMENT_CLOCK = "clock";
	
	// ClockBean values
	final public static String CLOCK_ATTRIBUTE_CLK_PORT = "clkPort";
	/**
	 * These attribute names are used both when writing the clock element and in addClockAttribute
	 * when reading it back.
	 */
	final public static String CLOCK_ATTRIBUTE_ENABLE_PORT = "enablePort";
	final public static String CLOCK_ATTRIBUTE_CLK_VALUE = "clkValue";
	final public static String CLOCK_ATTRIBUTE_LOWER_BOUND = "lowerBound";
	final public static String CLOCK_ATTRIBUTE_UPPER_BOUND = "upperBound";
	
	
	
	private Description description;
	/**
	 * Maps each resource name to its top flag. The values must be non-null Booleans because
	 * marshal unboxes them; the private addResource turns a missing flag into false.
	 */
	private Map resources = new HashMap();
	// component types for resourcs or null if not selected
	private Map compTypes = new HashMap();
	/**
	 * Dependency entity names, written out in list order as entity elements under the dependencies
	 * element.
	 */
	private List dependencies = new ArrayList();
	/**
	 * Null means no clock element is written; hasClock reports exactly this.
	 */
	private ClockBean clockBean = null;

	@Override
	public String getDomain() 
	{
		return DOMAIN ;
	}
	
	@Override
	public void marshal(int anIntegerIndent,
			IMarshallingContext anIMarshallingContext) throws XMLException 
	{
		// The wrapper element is opened only when there is at least one dependency, so no empty
		// dependencies element appears.
		if (this.getDependencies() != null && this.getDependencies().size() > 0) 
		{
			anIMarshallingContext.startTag(anIntegerIndent, ATTRIBUTE_ELEMENT_DEPENDECYLIST);
			for (String entitystring : (List<String>)this.getDependencies()) 
			{
				anIMarshallingContext.startTagAttributes(anIntegerIndent,ATTRIBUTE_ELEMENT_ENTITY);
				anIMarshallingContext.attribute(anIntegerIndent, "name",entitystring);
				anIMarshallingContext.closeStartEmpty();
			}
			anIMarshallingContext.endTag(anIntegerIndent, ATTRIBUTE_ELEMENT_DEPENDECYLIST);
		}
		if (this.getResources() != null && !this.getResources().isEmpty()) 
		{
			anIMarshallingContext.startTag(anIntegerIndent, ATTRIBUTE_ELEMENT_RESOURCELIST);
			// Keys come out in HashMap iteration order, not in the order the resources were added.
			for (String resource : (Set<String>) this.getResources().keySet()) 
			{
				anIMarshallingContext.startTagAttributes(anIntegerIndent, ATTRIBUTE_ELEMENT_RESOURCE);
				anIMarshallingContext.attribute(anIntegerIndent, "type", DOMAIN);
				anIMarshallingContext.attribute(anIntegerIndent, "name", resource);
				// Only a true flag is written. On reading, a missing top becomes false, so false
				// and absent round-trip the same way.
				if ((Boolean) this.getResources().get(resource)) 
				{
					anIMarshallingContext.attribute(anIntegerIndent, "top", "true");
				}
				if (this.compTypes.containsKey(resource)) 
				{
					anIMarshallingContext.attribute(anIntegerIndent, "compType", (String) this.compTypes.get(resource));
				}
				anIMarshallingContext.closeStartEmpty();
			}
			anIMarshallingContext.endTag(anIntegerIndent, ATTRIBUTE_ELEMENT_RESOURCELIST);
		}
		
		/* marshal the clock */
		if(this.clockBean != null)
		{
			anIMarshallingContext.startTagAttributes(anIntegerIndent, ATTRIBUTE_ELEMENT_CLOCK);
			// Numbers of zero or below are left out, as are null port names. An element with no
			// attributes still marks that a clock exists.
			if(this.clockBean.getClockValue()>0)
			{
				anIMarshallingContext.attribute(anIntegerIndent, CLOCK_ATTRIBUTE_CLK_VALUE,this.clockBean.getClockValue());
			}
			if(this.clockBean.getLowerBound()>0)
			{
				anIMarshallingContext.attribute(anIntegerIndent, CLOCK_ATTRIBUTE_LOWER_BOUND,this.clockBean.getLowerBound());
			}
			if(this.clockBean.getUpperBound()>0)
			{
				anIMarshallingContext.attribute(anIntegerIndent, CLOCK_ATTRIBUTE_UPPER_BOUND,this.clockBean.getUpperBound());
			}
			if(this.clockBean.getClockPortName()!=null)
			{
				anIMarshallingContext.attribute(anIntegerIndent, CLOCK_ATTRIBUTE_CLK_PORT, this.clockBean.getClockPortName());				
			}
			if(this.clockBean.getEnablePortName()!=null)
			{
				anIMarshallingContext.attribute(anIntegerIndent, CLOCK_ATTRIBUTE_ENABLE_PORT, this.clockBean.getEnablePortName());				
			}
			anIMarshallingContext.closeStartEmpty();
		}
	}

	@Override
	public void unmarshal(java.lang.String anStringElementName,
			IUnmarshallingContext anIUnmarshallingContext) throws XMLException 
	{
		// Each pass handles one child element and consumes it completely, so the loop moves
		// forward until the parent's end tag.
		while (anIUnmarshallingContext.isEnd() == false) 
		{
			if (anIUnmarshallingContext.isAt(null, ATTRIBUTE_ELEMENT_DESCRIPTION)) 
			{
				anIUnmarshallingContext.parsePastStartTag(null,	ATTRIBUTE_ELEMENT_DESCRIPTION);
				// The language comes from the first attribute of the description element, whatever
				// its name. The text is read from the nested locale element.
				String language = anIUnmarshallingContext.getAttributeValue(0);
				// find text content
				anIUnmarshallingContext.parsePastStartTag(null,	ATTRIBUTE_ELEMENT_LOCALE);
				String text = anIUnmarshallingContext.parseContentText();
				anIUnmarshallingContext.parsePastEndTag(null,ATTRIBUTE_ELEMENT_LOCALE);
				anIUnmarshallingContext.parsePastEndTag(null,ATTRIBUTE_ELEMENT_DESCRIPTION);
				Description description = getDescription();
				if (description == null) 
				{
					description = new Description();
					setDescription(description);
				}
				// Each description element adds one locale entry to the same Description, creating
				// it on first use.
				description.put(new Locale(language), text);
				continue;
			} else if (anIUnmarshallingContext.isAt(null,ATTRIBUTE_ELEMENT_RESOURCELIST)) 
			{
				anIUnmarshallingContext.parsePastStartTag(null,ATTRIBUTE_ELEMENT_RESOURCELIST);
				while (anIUnmarshallingContext.isAt(null,
						ATTRIBUTE_ELEMENT_RESOURCE)) 
				{
					// Attributes are matched by name in any order, and unrecognised ones are
					// ignored.
					int attrCount = anIUnmarshallingContext.getAttributeCount();
					String aName = null, aType = null, aCompType = null;
					Boolean aTop = null;
					for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) 
					{
						String attrName = anIUnmarshallingContext.getAttributeName(attrIndex);
						String attrValue = anIUnmarshallingContext.getAttributeValue(attrIndex);
						if (attrName.equals("name")) 
						{
							aName = attrValue;
						} 
						else if (attrName.equals("type"))
						{
							aType = attrValue;
						}
						else if (attrName.equals("top")) 
						{
							aTop = Boolean.valueOf(attrValue);
						} 
						else if (attrName.equals("compType")) 
						{
							aCompType = attrValue;
						}
					}					
					// All four values go to the private overload, which drops the resource unless
					// its type equals DOMAIN.
					this.addResource(aName, aCompType, aType, aTop);
					// skip the rest of this element
					anIUnmarshallingContext.parsePastElement(null, ATTRIBUTE_ELEMENT_RESOURCE);
				}
				anIUnmarshallingContext.parsePastEndTag(null, ATTRIBUTE_ELEMENT_RESOURCELIST);
				continue;
			} 
			else if (anIUnmarshallingContext.isAt(null, ATTRIBUTE_ELEMENT_DEPENDECYLIST)) 
			{
				anIUnmarshallingContext.parsePastStartTag(null,
						ATTRIBUTE_ELEMENT_DEPENDECYLIST);
				while (anIUnmarshallingContext.isAt(null,
						ATTRIBUTE_ELEMENT_ENTITY)) {
					int attrCount = anIUnmarshallingContext
							.getAttributeCount();
					for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
						String attrName = anIUnmarshallingContext
								.getAttributeName(attrIndex);
						String attrValue = anIUnmarshallingContext
								.getAttributeValue(attrIndex);
						// Every attribute is passed on, and addDependEntity keeps only the value
						// of a name attribute.
						this.addDependEntity(attrName, attrValue);
					}
					anIUnmarshallingContext.parsePastElement(null,
							ATTRIBUTE_ELEMENT_ENTITY);
				}
				anIUnmarshallingContext.parsePastEndTag(null,
						ATTRIBUTE_ELEMENT_DEPENDECYLIST);
				continue;
			} 
			else if (anIUnmarshallingContext.isAt(null, ATTRIBUTE_ELEMENT_CLOCK)) 
			{
				// Each clock element replaces any earlier bean, and its attributes are applied in
				// document order.
				this.clockBean = new ClockBean();
				int attrCount = anIUnmarshallingContext.getAttributeCount();
				for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
					String attrName = anIUnmarshallingContext.getAttributeName(attrIndex);
					String attrValue = anIUnmarshallingContext.getAttributeValue(attrIndex);
					this.addClockAttribute(attrName,attrValue);
				}
				// The whole clock element is consumed, including any content it may have.
				anIUnmarshallingContext.parsePastElement(null,	ATTRIBUTE_ELEMENT_CLOCK);
			}
			else
			{
				// Any other element is skipped with its content.
				anIUnmarshallingContext.parsePastElement(
						anIUnmarshallingContext.getElementNamespace(),
						anIUnmarshallingContext.getElementName());
			}
		}
	} // unmarshal(String,IUnmarshallingContext)
	

	/**
	 * Numeric attributes are parsed with Integer.valueOf. For example, lowerBound="5" calls
	 * setLowerBound(5), while a value such as "10MHz" throws NumberFormatException. That exception
	 * is rethrown as XMLException and aborts unmarshal. Unknown attribute names are ignored.
	 */
	private void addClockAttribute(String name,String value) throws XMLException
	{
		if(name.equals(CLOCK_ATTRIBUTE_CLK_VALUE))
		{
			try
			{
				int clockValue = Integer.valueOf(value);
				this.clockBean.setClockValue(clockValue);
				return;
			}
			catch(NumberFormatException e)
			{
				throw new XMLException(e);
			}
		}
		if(name.equals(CLOCK_ATTRIBUTE_LOWER_BOUND))
		{
			try
			{
				int clockValue = Integer.valueOf(value);
				this.clockBean.setLowerBound(clockValue);
				return;
			}
			catch(NumberFormatException e)
			{
				throw new XMLException(e);
			}
		}
		if(name.equals(CLOCK_ATTRIBUTE_UPPER_BOUND))
		{
			try
			{
				int clockValue = Integer.valueOf(value);
				this.clockBean.setUpperBound(clockValue);
				return;
			}
			catch(NumberFormatException e)
			{
				throw new XMLException(e);
			}
		}
		if(name.equals(CLOCK_ATTRIBUTE_CLK_PORT))
		{
			this.clockBean.setClockPortName(value);
			return;
		}
		if(name.equals(CLOCK_ATTRIBUTE_ENABLE_PORT))
		{
			this.clockBean.setEnablePortName(value);
			return;
		}
		
		
	}

	public Description getDescription() 
	{
		return description;
	}

	public void setDescription(Description description) 
	{
		this.description = description;
	}

	public Map getResources() 
	{
		return this.resources;
	}

	/**
	 * Stores the flag without any type check. Adding the same UID again overwrites its top flag.
	 */
	public void addResource(String resourceUID, Boolean resourceTop) 
	{
		this.getResources().put(resourceUID, resourceTop);
	}

	public List getDependencies() 
	{
		return this.dependencies;
	}

	public void setDependencies(List dependencies) 
	{
		this.dependencies = dependencies;
	}

	/**
	 * The component type is kept apart from the resources map, so a type can be set for a name
	 * that has no resource entry. marshal only writes types for names present in resources.
	 */
	public void setCompType(String uid, String compType) 
	{
		this.compTypes.put(uid, compType);
	}

	/**
	 * Returns null both when no type was set and when null was stored for the UID.
	 */
	public String getCompType(String uid) 
	{
		if (this.compTypes.containsKey(uid))
		{
			return (String) this.compTypes.get(uid);
		}
		else
		{
			return null;
		}
	}

	private void addDependEntity(String name, String value) 
	{
		if (name.equals("name")) 
		{
			this.getDependencies().add(value);
		}
	}

	/**
	 * For example, type "vhd" with no top attribute stores the name with false, plus its compType
	 * if one is given. Any other type drops the resource along with its compType.
	 */
	private void addResource(String name, String compType, String type,	Boolean top) 
	{
		if (type.equals(DOMAIN)) 
		{
			this.addResource(name, (top == null ? Boolean.FALSE : top));
			if (compType != null) 
			{
				this.setCompType(name, compType);
			}
		}
	}

	public ClockBean getClockBean()
	{
		return this.clockBean;
	}

	/**
	 * Passing null removes the clock, so marshal then writes no clock element.
	 */
	public void setClockBean(ClockBean clockBean)
	{
		this.clockBean = clockBean;
		
	}
	
	public boolean hasClock()
	{
		if(this.clockBean != null)
		{
			return true;
		}
		return false;
	}
}
