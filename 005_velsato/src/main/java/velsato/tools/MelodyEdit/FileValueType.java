/*
 * Value type for filesystem paths. parseValue turns non-empty text into a File, and null or empty
 * text gives null. toText accepts a File or a String, makes the path canonical and writes it with
 * forward slashes.
 */
package velsato.tools.MelodyEdit;

import java.io.File;

import velsato.util.file.FileUtils;

public class FileValueType extends AliasedType {
	
	public static DefaultAliasTable createDefault () {
		return new DefaultAliasTable();
	}

	@Override
	public final void reset() {
	}

	@Override
	public final Object defaultValue() {
		return null;
	}

	@Override
	public final Object parseValue(String s) throws ValueException {
		if ((s == null) || (s.length() == 0)) {
			return null;
		}
		return new File(s);
	}
	
	@Override
	public final String toText(Object v) throws ValueException {
		if (v == null) {
			return null;
		}
		validate(v);
		File file = (File) coerce(v);
		if (file == null) {
			return null;
		}
		final String path = FileUtils.getCanonicalPath(file);
		// Keeps stored text the same on every platform, e.g. C:\a\b.txt becomes C:/a/b.txt.
		return path.replace('\\', '/');
	}
	
	@Override
	public final Object coerce(Object v) throws ValueException {
		if (v instanceof String) {
			return new File((String) v);
		} else {
			// validate runs first in toText, so only File or String values get here from that
			// path.
			return (File) v;
		}
	}
	
	@Override
	public final void validate(Object v) throws ValueException {
		if ((v != null) && !(v instanceof File) && !(v instanceof String)) {
			throw new ValueException("Not a file value: " + typeName + " = " + v);
		}
	}
	
	public final Object copy(Object v) {
		if (v == null) {
			return v;
		}
		// Builds a new File from the absolute path, so the copy does not depend on the current
		// directory.
		return new File(((File) v).getAbsolutePath());
	}

	@Override
	public final AliasTable getType() {
		return createDefault();
	}
}
