/*
 * Declares an editable node in a content tree. It extends ContentNode with parent and child links,
 * byte streams for reading and writing this node's or a child's content, and flags for modified,
 * externally changed and readonly state.
 */
package velsato.util.project;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.tools.PictureEdit.ContentFormat;
import velsato.tools.PictureEdit.ContentNode;
import velsato.tools.PictureEdit.Layer;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;

public interface IEditableContent extends ContentNode
{
	public boolean removeChild(IEditableContent child);

	public String getDomain();

	public String getParentString();

	public IEditableContent getParent();

	public IEditableContent createChild(ContentFormat format);

	/**
	 * Takes the child whose content is to be written; the no-argument getOutputStream below writes
	 * this node's own content.
	 */
	public OutputStream getOutputStream(IEditableContent child) throws IOException;

	public boolean hasChildren();

	public ImageStream getIcon();

	public InputStream getInputStream() throws IOException;

	public OutputStream getOutputStream() throws IOException;

	/**
	 * Read together with resetExternallyChanged, declared below for clearing this state.
	 */
	public abstract boolean hasExternallyChanged();

	public boolean isModified(boolean state);

	public void setModified(boolean state);

	public void resetExternallyChanged();

	public String getAbsolutePath();

	public String getName();

	public String getDisplayText();

	public boolean isEmpty();

	public ContentFormat getFormat();

	public Layer getParentLayer();

	public void update() throws AbstractDetailedException;

	public boolean isReadonly();

	public void setReadonly(boolean readonly);
}
