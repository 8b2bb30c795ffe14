package velsato.tools.MelodyEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.project.IEditableContent;

/**
 * Virtual file meta data holder for files that belong to a specific
 * {@link FileFormat}.
 * 
 */
public final class ProjectFileContent extends AbstractProjectContent {

	/**
	 * The class path entry's specification (the file this instance relates to).
	 * 
	 */
	public SpecificationEntry node;
	
	/**
	 * The file format's icon.
	 * 
	 */
	public ImageStream icon;

	/**
	 * Creates an instance for the given entry and detects its file format.
	 * 
	 * @param node A known class path entry.
	 */
	public ProjectFileContent(SpecificationEntry node) {
		this.node = node;
		
		// If detection fails, fileFormat and icon stay unset. getName then returns the raw node
		// name, and getDomain returns an empty string.
		try {
			fileFormat = FileTypeDetector.detect(this.node);
			icon = fileFormat.getIcon();
		} catch (MelodyEditException e) {
			// We could not detect the file type.
		}
	}
	
	public final void update() throws AbstractDetailedException {
		// Nothing to do here.
	}

	@Override
	public final InputStream getInputStream() throws IOException {
		resetExternallyChanged();
		return node.openInputStream();
	}
	
	@Override
	public final void resetExternallyChanged() {
	}
	
	@Override
	public final OutputStream getOutputStream() throws IOException {
		return node.openOutputStream();	
	}
	
	@Override
	public final boolean hasExternallyChanged() {
		return false;
	}
	
	@Override
	public final String getName() {
		String name = node.name;
		if(fileFormat != null) {
			String suffix = fileFormat.getSuffix();
			// Strips the format suffix together with its dot, so "tune.mel" with suffix "mel"
			// becomes "tune". Names without that ending are returned unchanged.
			if((suffix != null) && name.endsWith("."+suffix)) {
				name = name.substring(0, name.length()-suffix.length()-1);
			} 
		}
		return name;
	}
	
	public final String getAbsolutePath() {
		return node.getFullPath();
	}
	
	@Override
	public final String toString() {
		return node.toString();
	}
	
	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	public final boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else {
			// Two instances are equal when their specification entries are equal. Objects of any
			// other class never are.
			if(obj instanceof ProjectFileContent) {
				SpecificationEntry entry = ((ProjectFileContent)obj).node;
				return entry.equals(this.node);
			} else {
				return false;
			}
		}
	}

	@Override
	public final ImageStream getIcon() {
		return icon;
	}

	@Override
	public final String getDomain() {
		if(fileFormat != null) {
			return fileFormat.getDomain();
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	@Override
	public final String getParentString() {
		return node.owner.path;
	}

	@Override
	public final OutputStream getOutputStream(IEditableContent sanitizer) throws IOException {
		return getOutputStream();
	}

	@Override
	public final boolean isModified(boolean recursive) {
		// The recursive flag is ignored, since this content never has children: createChild yields
		// null and removeChild yields false.
		return modified;
	}

	@Override
	public final void setModified(boolean modified) {
		// Read-only content keeps its current modified flag whatever is passed.
		if (!isReadonly()) {
			this.modified = modified;
		}
	}

	public final ClassPathManager getRoot() {
		return node.owner.root;
	}
	
	public final String getDisplayText() {
		return getName();
	}

	public final IEditableContent createChild(FileFormat format) {
		return null;
	}

	public final boolean removeChild(IEditableContent child) {
		return false;
	}

}
