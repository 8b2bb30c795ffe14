/*
 * Lifecycle, identity, naming and string-property contract for entities, each of which is also a
 * network node.
 */
package velsato.ise.framework.entity;

import velsato.ise.framework.net.INode;

public interface IEntity extends INode {
	public void dispose();
	public void cleanUp();
	
	public String getId();
	public void setId(String id);
	
	public String getName();
	
	public void init();
	
	public void setProperty(String name, String value);
	
	public String toString();
}
