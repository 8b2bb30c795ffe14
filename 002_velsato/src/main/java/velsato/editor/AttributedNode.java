package velsato.editor;

import java.util.HashMap;
import java.util.List;
import velsato.ide.LayoutComponent;
import velsato.ide.NavigatorEntry;

/**
 * An AttributedNode carries parameters from the GUI domain 
 * into the model.
 */
public interface AttributedNode {

	/**
	 * Get the model node of this node.
	 * @return model
	 */
	public NodeGroup getModel();

	/**
	 * Set the model of this node.
	 * @param model
	 */
	public void setModel(NodeGroup model);

	/** 
	 * Get the name of this node.
	 * @return name of component
	 */
	public String getName();

	/** 
	 * Set the name of this node.
	 * @param name
	 * @throws MessageException
	 */
	public void setName(String name) throws MessageException;

	/** 
	 * Get the title of this node.
	 * @return title of component
	 */
	public String getTitle();

	/** 
	 * Set the title of this node.
	 * @param title
	 */
	public void setTitle(String title);


	/** 
	 * Generically set the attribute value for the specified parameter.
	 * @param parameter to set attribute on
	 * @param value to assign
	 */
	public void setAttribute(ParameterDescriptor parameter, String value);

	/** 
	 * Generically set the attribute value for the specified parameter.
	 * @param parameter to set attribute on
	 * @param values string array to assign
	 */
	public void setAttributeValues(ParameterDescriptor parameter, String[] values);

	/** 
	 * Generically set the attribute value for the specified parameter.
	 * @param parameter to set attribute on
	 * @param value Object to assign
	 */
	public void setAttributeObject(ParameterDescriptor parameter, Object value);

	/**
	 * Generic method to retrieve one attribute of this node.
	 * @param parameter A ParameterDescriptor representing
	 * the attribute needed
	 * @return The value of this attribute, null if no such attribute
	 */
	public Object getAttribute(ParameterDescriptor parameter);

	/**
	 * Get all Attributes of this node. 
	 * @return a Map of all attributes
	 */
	public HashMap getAttributes();

	/**
	 * Get the children of this node.
	 * @return list of children
	 */
	public List getChildren();

	/**
	 * Connect a wire to a port of this node.
	 * @param wire to connect to
	 * @param portId port to connect
	 */
	public void link(NavigatorEntry wire, PortKey portId);

	/**
	 * Get the LayoutComponent this Node is part of.
	 * @return component
	 */
	public LayoutComponent getNet();

}
