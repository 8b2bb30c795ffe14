/*
 * Handles parameters whose values are files: parseValue turns text into a File, formatValue checks
 * the value with storeValue, converts it and returns its canonical path with forward slashes, and
 * createBinding supplies a new FileEditor.
 */
package velsato.tools.PictureEdit;

import java.io.File;

import velsato.util.file.FileUtils;

/**
 * Represents a parameter of FILE type, acts as factory for FileEditors.
 */
public class FileType extends AbstractParameter {
	
	/**
	 * Creates a new FileEditor.
	 */
	public static FileEditor createEditor() {
		return new FileEditor();
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final Object getDefaultValue() {
		return null;
	}

	@Override
	public final Object parseValue(String text) throws ConversionException {
		// Null or empty text gives null, matching getDefaultValue.
		if (text == null || text.length() == 0)
			return null;
		return new File(text);
	}

	@Override
	public final String formatValue(Object value) throws ConversionException {
		if (value == null)
			return null;
		// Throws ConversionException for anything but a File or String before the cast below.
		storeValue(value);
		File f = (File)convertValue(value);
		return (f == null) ? null : FileUtils.getCanonicalPath(f).replace('\\', '/');
	}

	@Override
	public final Object convertValue(Object value) throws ConversionException {
		if (value instanceof String) {
			return new File((String) value);
		}
		return (File)value;
	}

	@Override
	public final void storeValue(Object value) throws ConversionException {
		if (value != null) {
			if (!(value instanceof File) && !(value instanceof String))
				throw new ConversionException("Not a file value: " + name + " = " + value);
		}
	}

	public final Object toInternal(Object value) {
		if (value == null)
			return value;
		// Builds a new File from the absolute path, so a relative path is resolved against the
		// working directory.
		return new File(((File)value).getAbsolutePath());
	}
	
	@Override
	public final TypeFormatter createBinding() {
		return createEditor();
	}
}
