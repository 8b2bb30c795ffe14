package velsato.ide;

/**
 * Representation of a file as entry of a project.
 */
public abstract class AbstractDataFileEntry implements ProjectSource
{
	public byte[] data;
	public IProjectEntry source;
	public EditorFlags properties;
        public boolean editable = true;
	
	/**
	 * Constructor of AbstractDataFileEntry.
	 * 
	 * @param name - 
	 * 		Name of the file entry.
	 * @param data -
	 * 		Content of this file entry.
	 * @param source -
	 * 		Resources of this file entry.
	 * */
	public AbstractDataFileEntry(String name, byte[] data, IProjectEntry source)
	{
		this.data = data;
		this.source = source;
		
		/* properties */
			
		this.properties = new EditorFlags();
		// The name lives in the metadata model, so getName always reflects properties.model.artifactId (the entry id).
		properties.model.artifactId = name;
	}
	
	/**
	 * @see ProjectSource#getName()
	 */
	public final String getName()
	{
		return properties.model.artifactId;
	}
	
	/**
	 * @see ProjectSource#getVersion()
	 */
	public int getVersion()
	{
		/* the length of the data serves as version */
		
                if (data != null)
                        return data.length;
                else
                        return 0;
	}
		
	public final byte[] getData()
	{
            // Returns the stored array itself, so changes made by the caller also change this
            // entry and its version.
            return data;
	}
	
	public final IProjectEntry getResources()
	{
		return source;
	}
	
	public final EditorFlags getMetadata()
	{
		return properties;
	}
}
