/*
 * Serializes a Font into one of two binary layouts, chosen by the type passed to the constructor.
 * For the 8-bit layout, the constructor first builds a depth-6 binary tree. Its 64 leaves each
 * hold two consecutive letters, codes 0 to 127, and every node is recorded in preorder in list.
 * get8BitData then writes that list in order, followed by the letters from code 128 up. The 16-bit
 * layout needs no tree and builds its output by repeated array concatenation, and save prefixes a
 * four-byte tag to either result.
 */
package velsato.util.display.swt.font;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class FontSaver {

	/**
	 * A tree node: an inner node points to two child nodes, while a leaf points to two Letter
	 * objects. For an inner node, size is the serialized byte length of its left subtree; for a
	 * leaf it is the leaf's own full length. subitems counts the letters below the node.
	 */
	public static class ExportTreeItem {
		public int subitems;
		public int size;
		public Object leftreference;
		public Object rightreference;

		public void setLeftTree(Object p_leftreference) {
			leftreference = p_leftreference;
		}

		public void setRightTree(Object p_rightreference) {
			rightreference = p_rightreference;
		}

		public void setSize(int p_size) {
			size = p_size;
		}

		public void setSubItems(int p_subitems) {
			subitems = p_subitems;
		}

		public int getSubItems() {
			return subitems;
		}

		public int getSize() {
			return size;
		}
	}

	/**
	 * Holds every tree node in preorder: 1 root plus 2+4+...+64 descendants at depth 6 fills
	 * exactly 127 slots.
	 */
	public ExportTreeItem[] list = new ExportTreeItem[127];

	public Font m_font;

	public int m_type;

	public static final int FONTFILE_16 = 3;
	public static final int FONTFILE_8 = 2;
	/**
	 * Next letter code handed to a leaf; leaves are filled left to right, so they take codes 0 to
	 * 127 in order.
	 */
	public int letterindex = 0;
	public ExportTreeItem tree;

	public int listindex = 0;
	public int treesize = 0;

	/**
	 * Only FONTFILE_8 builds the tree; for other types list stays empty, and get16BitData never
	 * reads it.
	 */
	public FontSaver(Font p_font, int p_type) {
		m_font = p_font;
		m_type = p_type;
		switch (m_type) {
		case FONTFILE_8:
			tree = new ExportTreeItem();
			list[listindex++] = tree;
			treesize = makeTree(tree, 6);
			break;
		default:
		}
	}

	/**
	 * The finally block closes the stream whether or not writing succeeds, so the caller cannot
	 * reuse it afterwards.
	 */
	public void save(FileOutputStream p_fos) throws IOException {
		try {
			byte[] bindata = getBinaryData();
			p_fos.write("JCFD".getBytes());
			p_fos.write(bindata);
			p_fos.flush();
		} finally {
			p_fos.close();
		}
	}

	private byte[] get8BitData() {
		// header: file type (2 bytes), font size (2 bytes), tree size (2 bytes)
		Collection<Letter> m_exportlist = m_font.getLettersFrom(128);
		Iterator<Letter> it = m_exportlist.iterator();
		int letterbytesize = 0;
		while (it.hasNext()) {
			letterbytesize = letterbytesize + 3 + getLetterByteSize(it.next(), 8);
		}
		// Allocates 6 header bytes, the tree, 3 bytes plus a bitmap per extended letter, and 2
		// terminating bytes; ai must land exactly on data.length.
		byte[] data = new byte[6 + treesize + letterbytesize + 2];
		int ai = 0;
		int fsheight = m_font.getSize();
		data[ai++] = 0;
		data[ai++] = 2;
		data[ai++] = (byte) (fsheight >> 8 & 0xff);
		data[ai++] = (byte) (fsheight & 0xff);
		data[ai++] = (byte) (treesize >> 8 & 0xff);
		data[ai++] = (byte) (treesize & 0xff);
		for (int i = 0; i < list.length; i++) {
			ExportTreeItem te = list[i];
			int subx = te.getSize();

			// An inner node writes only its left subtree's byte length, and preorder places that
			// subtree directly after it, so the value is the distance to skip to reach the right
			// subtree. A leaf writes the width and bitmap of both letters, matching the size
			// makeTree counted.
			if (te.leftreference instanceof ExportTreeItem) {
				data[ai++] = (byte) (subx >> 8 & 0xff);
				data[ai++] = (byte) (subx & 0xff);
			} else {
				Letter leftchar = (Letter) te.leftreference;
				data[ai++] = (byte) (leftchar.getWidth() & 0xff);
				byte[] bytedatatemp = getLetterBytes(leftchar);
				for (int j = 0; j < bytedatatemp.length; j++) {
					data[ai++] = bytedatatemp[j];
				}
				Letter rightchar = (Letter) te.rightreference;
				data[ai++] = (byte) (rightchar.getWidth() & 0xff);
				bytedatatemp = getLetterBytes(rightchar);
				for (int j = 0; j < bytedatatemp.length; j++) {
					data[ai++] = bytedatatemp[j];
				}

			}
		}

		// Extended letters follow as a big-endian unicode (2 bytes), a width (1 byte) and a
		// bitmap, in the collection's iteration order.
		Iterator<Letter> itext = m_exportlist.iterator();

		while (itext.hasNext()) {
			Letter templetter = itext.next();
			int unicodeofletter = templetter.getUnicode();
			data[ai++] = (byte) (unicodeofletter >> 8 & 0xff);
			data[ai++] = (byte) (unicodeofletter & 0xff);
			data[ai++] = (byte) (templetter.getWidth() & 0xff);
			byte[] bytedatatemp = getLetterBytes(templetter);
			for (int j = 0; j < bytedatatemp.length; j++) {
				data[ai++] = bytedatatemp[j];
			}
		}
		data[ai++] = 0;
		data[ai++] = 0;
		return data;
	}

	private int getLetterByteSize(Letter p_letter, int p_fontsize) {
		if (p_letter == null)
			return 0;
		// Rows are rounded up to whole bytes: size 12 with p_fontsize 8 gives 2 bytes per column,
		// so 5 columns need 10 bytes.
		int hoeheofchar = (p_letter.size + ((p_fontsize - 1))) / p_fontsize;
		int breite = p_letter.xoffr - p_letter.xoffl + 1; // inclusive
		return breite * hoeheofchar;
	}

	private byte[] getLetterBytes(Letter p_letter) {
		if (p_letter == null)
			return null;
		int fs = p_letter.size;
		int hoeheofchar = (fs + 7) / 8;
		int breite = p_letter.xoffr - p_letter.xoffl + 1; // inclusive
		byte[] charbyte = new byte[hoeheofchar * breite];
		if (charbyte.length == 0)
			return charbyte;
		for (int posy = 0; posy < fs; posy++) {
			for (int posx = p_letter.xoffl; posx <= p_letter.xoffr; posx++) {
				// Each byte stores 8 vertical pixels of one column at bit posy%8, and bands of 8
				// rows sit breite bytes apart. For example, a set pixel at column xoffl+2, row 10
				// sets bit 2 of byte 2+breite.
				charbyte[(posx - p_letter.xoffl) + posy / 8 * breite] |= p_letter.getPixels()[posx][posy] ? 1 << posy % 8
						: 0;
			}
		}
		return charbyte;
	}

	private byte[] get16BitData() {
		int countofdata = m_font.getLettersFrom(128).size();
		// number of 16 bit words per column
		int fswidth = (m_font.getSize() + (16 - 1)) / 16;

		// Fixed 20-byte header of big-endian fields taken from the font's metrics, ending with the
		// count of letters from code 128 up.
		byte[] deffeatures = { 0, 3, 0, (byte) (m_font.getSize() & 0xFF), 0, (byte) (m_font.getHeight() & 0xFF),
				(byte) ((m_font.getSpacing() >> 8) & 0xFF) // 6
				, (byte) (m_font.getSpacing() & 0xFF),
				0, (byte) (m_font.getBaseLine() & 0xFF), 0, (byte) (m_font.getStyle() & 0xFF), 0,
				(byte) (m_font.getLined() & 0xFF), 0, 11, 0, -128
				, (byte) ((countofdata >> 8) & 0xFF), (byte) (countofdata & 0xFF) };
		// Running position of each letter's pixel data, starting at 267 plus 3 per extended letter
		// and advancing by width times words per column.
		int ai = 267 + countofdata * 3;
		Collection<Letter> m_exportlist = m_font.getLettersFrom(0);
		Iterator<Letter> it = m_exportlist.iterator();

		while (it.hasNext()) {
			byte[] data;
			Letter templetter = it.next();

			int width = templetter.getWidth();
			int unicode = templetter.getUnicode();

			// Codes below 128 always get an entry, even at width 0; higher codes are listed only
			// when their width is above 0, and they carry their code first.
			if (unicode < 128 || (unicode >= 128 && templetter.getWidth() > 0)) {
				if (unicode >= 128)
					data = mergeArrays(deffeatures, new byte[] { (byte) ((templetter.unicode >> 8) & 0xFF),
							(byte) (templetter.unicode & 0xFF), (byte) ((width >> 8) & 0xFF), (byte) (width & 0xFF) });
				else
					data = mergeArrays(deffeatures,
							new byte[] { (byte) ((width >> 8) & 0xFF), (byte) (width & 0xFF) });

				// entry: [unicode,] width, then the position of the pixel data
				deffeatures = mergeArrays(data, new byte[] { (byte) ((ai >> 8) & 0xFF), (byte) (ai & 0xFF) });
				ai += (width) * fswidth;
			}
		}

		for (Iterator<Letter> ia = m_exportlist.iterator(); ia.hasNext();) {
			Letter templetter = ia.next();
			// add data to aktuel bits
			if (templetter != null && templetter.getWidth() > 0) {
				int unicode = templetter.getUnicode();
				int xlow = templetter.getLeft();
				int xhigh = templetter.getRight();

				for (int x = xlow; x <= xhigh; x++) {
					int[] charword = new int[fswidth];
					for (int y = 0; y < m_font.getSize(); y++) {
						// Each column packs into fswidth 16-bit words at bit y%16 of word y/16.
						// Size 20 gives 2 words, and row 17 sets bit 1 of word 1; words are
						// written high byte first.
						charword[y / 16] |= templetter.pixels[x][y] ? 1 << y % 16 : 0;
					}
					for (int y = 0; y < fswidth; y++) {
						deffeatures = mergeArrays(deffeatures,
								new byte[] { (byte) ((charword[y] >> 8) & 0xFF), (byte) (charword[y] & 0xFF) });

					}
				}
			}
		}
		return deffeatures;
	}

	/**
	 * Returns a new array holding p_first followed by p_second; neither input is changed.
	 */
	public static byte[] mergeArrays(byte[] p_first, byte[] p_second) {
		byte[] res = new byte[p_first.length + p_second.length];
		for (int i = 0; i < p_first.length; i++) {
			res[i] = p_first[i];
		}
		for (int i = 0; i < p_second.length; i++) {
			res[i + p_first.length] = p_second[i];
		}
		return res;
	}

	/**
	 * Returns null for any type other than the two constants.
	 */
	public byte[] getBinaryData() {
		switch (m_type) {
		case FONTFILE_16:
			return get16BitData();
		case FONTFILE_8:
			return get8BitData();
		default:
			return null;
		}
	}

	/**
	 * Builds the subtree below p_te, appending each new node to list before recursing so that list
	 * stays in preorder. Returns the subtree's serialized byte length: 2 for each inner node, plus
	 * each leaf's two widths and bitmaps.
	 */
	private int makeTree(ExportTreeItem p_te, int p_depth) {
		if (p_depth > 0) {
			ExportTreeItem te = new ExportTreeItem();
			list[listindex++] = te;
			p_te.setLeftTree(te);
			int ns = makeTree(te, p_depth - 1);
			// Set before the right subtree is built, so size covers only the left side.
			p_te.setSize(ns);
			te = new ExportTreeItem();
			list[listindex++] = te;
			ns += makeTree(te, p_depth - 1) + 2;
			p_te.setRightTree(te);
			p_te.setSubItems(te.getSubItems() + ((ExportTreeItem) p_te.leftreference).getSubItems());
			return ns;
		} else {
			Letter leftchar = m_font.getLetter(letterindex++);
			Letter rightchar = m_font.getLetter(letterindex++);
			p_te.setLeftTree(leftchar);
			p_te.setRightTree(rightchar);
			p_te.setSubItems(2);
			int ns = getLetterByteSize(leftchar, 8) + getLetterByteSize(rightchar, 8) + 2;
			p_te.setSize(ns);
			return ns;
		}
	}
}
