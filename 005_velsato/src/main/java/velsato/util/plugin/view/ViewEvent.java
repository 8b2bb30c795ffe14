/*
 * Carries a view event type, an attached object and a set of meta flags stored as a bit mask. Each
 * constructor starts the mask at META_DOIT, and addMeta, removeMeta and isMeta set, clear and test
 * bits in it.
 */
package velsato.util.plugin.view;

public class ViewEvent
{
	public static final int TYPE_ACTIVATED = 1;
	public static final int TYPE_DEACTIVATED = 1 << 1;
	
	public static final int TYPE_VIEW_CLOSING = 1 << 2;
	public static final int TYPE_VIEW_CLOSED = 1 << 3;
	
	public static final int TYPE_MENU_CHANGED = 1 << 4;
	
	public static final int TYPE_DATA_TRANSFER = 1 << 5; 
	
	public static final int TYPE_STATUS_BAR_CHANGED = 1 << 6; 
	public static final int TYPE_SELECT_ENTITY = 1 << 7;
	public static final int TYPE_VIEW_SPECIFIC_META = 1 << 8;
	
	public static final int TYPE_GLOBAL_PROPERTY_CHANGED = 1 << 9;
	
	public static final int META_DOIT = 1;
	public static final int META_ADDITIONAL_ACTION = 1 << 1;
	public static final int META_ASK_GET_PROJECT = 1 << 3;
	
	
	public int m_type;
	public int m_meta;
	
	public Object m_object;
	
	public ViewEvent(int type,Object object)
	{
		m_meta = META_DOIT;
		m_type = type;
		m_object = object;
	}
	
	/**
	 * The meta value is ORed onto META_DOIT, so passing META_ADDITIONAL_ACTION (2) gives a mask of
	 * 3; only removeMeta can clear META_DOIT.
	 */
	public ViewEvent(int type,Object object,int meta)
	{
		m_meta = META_DOIT;
		m_type = type;
		m_object = object;
		
		addMeta(meta);
	}
	
	public void addMeta(int m)
	{
		m_meta |= m;
	}
	
	public void removeMeta(int m)
	{
		m_meta &= ~m;
	}
	
	public boolean isMeta(int m)
	{
		// True if any bit of m is set; for example, a mask of 3 and m = 10 gives 3 & 10 = 2, so
		// the result is true.
		if((m_meta & m) != 0)
			return true;
		
		return false;
	}
	
	public int getMeta()
	{
		return m_meta;
	}
	
	public Object getObject()
	{
		return m_object;
	}
	
	public void setObject(Object object)
	{
		m_object = object;
	}
	
	public int getType()
	{
		return m_type;
	}
}
