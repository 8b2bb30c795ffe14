/*
 * Contract for an object that holds a named, described profile container and a setting, settings
 * or value for each MemberInfo2 parameter, and that can be given a listener and report its owner.
 */
package velsato.ide;

import java.util.HashMap;
import java.util.List;

public interface ProfileSource
{
	public ChildContainer getProfile();
	public void setProfile(ChildContainer profile);

	public String getName();
	/**
	 * Renaming is the only setter declared to throw MessageException2.
	 */
	public void setName(String name) throws MessageException2; 
	
	public String getDescription();
	public void setDescription(String description);
	
	public void setSetting(MemberInfo2 parameter, String setting);
	public void setSettings(MemberInfo2 parameter, String[] settings);
	public void setValue(MemberInfo2 parameter, Object value);
	public Object getValue(MemberInfo2 parameter);
	/**
	 * Returns a raw HashMap, so callers see untyped keys and values.
	 */
	public HashMap getParameters();
	public List getItems();
	
	public void setListener(NavigatorEntry listener, ProjectKey2 key);
	public LayoutComponent getOwner();
}
