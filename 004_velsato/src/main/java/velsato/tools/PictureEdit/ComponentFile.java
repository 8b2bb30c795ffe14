/*
 * Represents a component item that can carry a chart (TypeRegistry) and a backup table, and can be
 * found by path. Its content constructor reads the content's stream through CompatibilityTools,
 * re-encodes the text and hands it to a ComponentUnmarshaller over a "jibx" context. findComponent
 * splits a path into parent and simple name, takes the LibraryManager cached under the parent
 * path, and returns the first ComponentFile whose name matches.
 */
package velsato.tools.PictureEdit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import velsato.util.project.IEditableContent;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class ComponentFile extends EditableItem implements ValueHolder
{
	public ComponentTable backup;
	public TypeRegistry chart;

	public ComponentFile()
	{
		// The name field starts as "component" and there is no content.
		super("component", null);
	}
	
	public ComponentFile(final String name, final IEditableContent content)
		throws XMLException, IOException
	{
		super("component", content);
		// No library cache is passed down, so the unmarshaller receives a null cache.
		loadComponent(name, this, content.getInputStream(), null);
	}

	public final boolean hasChart()
	{
		if(this.chart != null)
			return true;
		else
			return false;
	}

	public final void setChart(final TypeRegistry chart)
	{
		// The argument must be non-null, because the next line links the chart back to this item
		// through its root field.
		this.chart = chart;
		this.chart.root = this;
	}

	public final boolean hasBackup()
	{
		if(this.backup != null)
			return true;
		else
			return false;
	}

	public static ComponentFile findComponent(
			final String path,
			Hashtable libraryCache,
			boolean	findInSubfolders)
		throws IOException
	{
		try
		{
			int pos = 0;
			// The last '/' wins, with the platform separator as fallback: "lib/sub/Amp" gives
			// parent "lib/sub" and name "Amp".
			if((pos = path.lastIndexOf("/")) == -1)
				pos = path.lastIndexOf(File.separator);
			// Returns null when there is no separator, when the separator is the first character,
			// or when it is the last, since then the parent or the name would be empty.
			if((pos <= 0) || (path.length() <= (pos+1)))
				return null;
			final String parentPath = path.substring(0, pos);
			final String compName = path.substring(pos + 1);
			// resolve library of the parent path
			final LibraryManager currentlibm = ((LibraryManager) 
				libraryCache.get(parentPath));
			if(currentlibm == null)
				return null; // unable to resolve path

			// Only ComponentFile items pass the filter, and findInSubfolders is forwarded
			// unchanged to the library's search.
			ArrayList list = currentlibm.filter(new Filter()
				{
					public boolean accept(ValueHolder m)
					{
						return m instanceof ComponentFile;
					}
				}, findInSubfolders);

			// check for item with specified name
			for(int i = 0; i < list.size(); i++){
				ComponentFile m = (ComponentFile) list.get(i);
				// The match is exact and case-sensitive; the first item in list order wins.
				if(!m.name.equals(compName))
					continue;
				
				m.model = m.model;
				return m;
			}

			// failure: no items or no component among items
			return null;
		}
		catch(Exception e)
		{
			// Any failure, including a wrong cache value type, is printed and rethrown as an
			// IOException that keeps only the message.
			e.printStackTrace(System.err);
			throw new IOException(e.getMessage());
		}
	}

	private static ComponentFile loadComponent(final String path,
			final ComponentFile root, final InputStream stream, Hashtable libraryCache)
		throws XMLException, IOException
	{
		// unmarshal component from stream
		String input = CompatibilityTools.unmarshalString(stream);
		// The string is encoded as UTF-8, the encoding the unmarshalling context reads it with.
		ByteArrayInputStream is = new ByteArrayInputStream(input.getBytes("UTF-8"));
		
		ComponentUnmarshaller msu = new ComponentUnmarshaller();
		msu.libraryCache = libraryCache;
		// The result is cast to ComponentFile, so a stream that unmarshals to another type fails
		// here with ClassCastException.
		ComponentFile m = (ComponentFile) msu.unmarshal(root,
						UnmarshallingContextFactory.create("jibx", is));
		
		String libpath = path + "/" + m.name;
		return m;
	}

	@Override
	public final String toString()
	{
		return this.name;
	}
}
