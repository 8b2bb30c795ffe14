package velsato.util.component;

import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.library.Library;
import velsato.util.library.entry.Entry;

/**
 * The interface for the entity classes.
 * 
 */
public interface IEntity {

	/**
	 * Gets the descriptionmap.
	 * @return the description map.
	 */
	public Description getDescriptionMap();
	
	/**
	 * Gets the name.
	 * @return the name.
	 */
	public String getName();
	
	/**
	 * Gets group this element belongs to.
	 * @return string 
	 */
	public String getGroup();
	
	/**
	 * Gets the icon.
	 * @return an imagestream containing the icon.
	 */
	public ImageStream getIcon();
	
	/**
	 * Gets the sourcelibrary.
	 * @return the sourcelibrary.
	 */
	public Library getSourceLibrary();
	
	/**
	 * @param entry the entry to associate with the component
	 */
	public void setEntry(Entry entry);
	
	/**
	 * @return the entry object associated with this entity, null 
	 * if none set
	 */
	public Entry getEntry();
	
}
