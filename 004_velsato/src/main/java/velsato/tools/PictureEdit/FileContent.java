/*
 * Wraps a single file entry as editable content, looking up its file format once on construction
 * and taking the icon from that format. Reading and writing go straight to streams opened on the
 * entry. The displayed name is the entry name with the format's extension removed. The modified
 * flag changes only when the content is not read-only. This content never has children and never
 * reports external changes.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;

public final class FileContent extends BaseContent
{
	public SpecEntry fileRef;
	public ImageStream icon;
	
	
	public FileContent(SpecEntry fileRef)
	{
		super();
		this.fileRef = fileRef;

		try
		{
			// If findByResource throws EditorException, format keeps its prior value and icon
			// stays null.
			format = FileFormatRegistry.findByResource(this.fileRef);
			icon = format.getIcon();
		}
		catch (EditorException e)
		{
			// without a known format the content has no icon
		}
	}
	
	public final void update() throws AbstractDetailedException {}

	public final InputStream getInputStream() throws IOException
	{
		resetExternallyChanged();
		return fileRef.openInputStream(); 
	}

	public final void resetExternallyChanged() {}	

	public final OutputStream getOutputStream() throws IOException
	{
		return fileRef.openOutputStream();
	}

	public final boolean hasExternallyChanged() { return false;	}

	public final String getName()
	{
		String name = fileRef.name;
		if (format != null)
		{
			String extension = format.getExtension();
			// Example: "photo.png" with extension "png" gives "photo"; the extra minus one also
			// drops the dot. A name without that suffix is returned unchanged.
			if (extension != null && name.endsWith("."+extension))
			{
				name = name.substring(0, name.length()-extension.length()-1);
			}
		}
		return name;		
	}

	public final String getAbsolutePath()
	{
		return fileRef.getFullPath();
	}
	
	public final String toString()
	{
		return fileRef.toString();
	}
	
	public final boolean isEmpty() { return false; }
	
	public final IEditableContent createChild(ContentFormat contentFormat) { return null; }

	public final boolean removeChild(IEditableContent child) { return false; }

	public final boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (obj instanceof FileContent)
		{
			SpecEntry ref = ((FileContent)obj).fileRef;
			// Equality depends on the file entry alone, not on format or modified state.
			return ref.equals(fileRef);
		}
		return false;		
	}

	/**
	 * Hashes the file entry, which equals compares.
	 */
	public final int hashCode()
	{
		return (fileRef == null) ? 0 : fileRef.hashCode();
	}

	public final ImageStream getIcon() { return icon; }

	public final String getDomain()
	{
		if (format != null)
		{
			return format.getDomain();
		}
		// With no known format, the domain is the empty string.
		return "";
	}

	public final String getParentString() { return fileRef.owner.label;	}

	/**
	 * Writes for any child go to this file's own stream, since no children exist.
	 */
	public final OutputStream getOutputStream(IEditableContent child) throws IOException
	{
		return getOutputStream();
	}

	/**
	 * The global flag is ignored; only this content's own flag is returned.
	 */
	public final boolean isModified(boolean global)
	{
		return modified;
	}

	public final void setModified(boolean modified)	
	{
		// Read-only content ignores the call, so modified keeps its previous value.
		if (!isReadonly())
		{
			this.modified = modified; 
		}
	}

	public final LibraryManager getProject() { return fileRef.owner.project; }

	public final String getDisplayText() { return getName(); }
}
