package velsato.ide;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The code pages the terminal can show and send: DOS (437, 850), Windows (1252) and ISO 8859-1
 * (28591), each built from the Java charset of the same code page. Code pages the Java runtime
 * lacks are left out.
 */
public final class CodePages
{
	private static final int[] IDS = { 437, 850, 1252, 28591 };

	private static final String[] CHARSETS = { "IBM437", "IBM850", "windows-1252", "ISO-8859-1" };

	private static List codePages;

	public static synchronized List getCodePages()
	{
		if (codePages == null) {
			List list = new ArrayList();
			for (int i = 0; i < IDS.length; i++) {
				if (Charset.isSupported(CHARSETS[i])) {
					list.add(create(IDS[i], Charset.forName(CHARSETS[i])));
				}
			}
			codePages = Collections.unmodifiableList(list);
		}
		return codePages;
	}

	/**
	 * The code page with this id, or null.
	 */
	public static CharsetInfo get(int id)
	{
		for (int i = 0; i < getCodePages().size(); i++) {
			CharsetInfo page = (CharsetInfo) getCodePages().get(i);
			if (page.getId() == id) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The table of a code page: the charset's character for each byte 0..255.
	 */
	private static CharsetInfo create(int id, Charset charset)
	{
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		char[] chars = new String(bytes, charset).toCharArray();
		return new CharsetInfo(id, chars) {};
	}
}
