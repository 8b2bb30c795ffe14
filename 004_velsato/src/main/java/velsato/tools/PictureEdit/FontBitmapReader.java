package velsato.tools.PictureEdit;

/**
 * This class retrieves a character set from a vector of bytes and creates a font
 * out of this character set. The expected fontformat is described by the
 * format argument.
 * Extract font from vector
 * Fonts stored in binary vector, defined by format.
 */

public final class FontBitmapReader
{
	public BaseFont font;
	public byte[] data;
	public int size;
	public int nextCode = 0;

	public FontBitmapReader(
		final BaseFont font, 
		final int format, 
		final byte[] data)
	{
		this.font = font;
		this.data = data;
		size = this.font.colorDepth;

		// Formats 1 and 3 are glyph tables and format 2 is a glyph tree. Any other format reads
		// nothing.
		switch (format)
		{
			case 1:
				readTable(1);
				break;
				
			case 2:
				// The first word gives the list position relative to byte 2. A tree of depth 6 has
				// 64 leaves of two glyphs each, giving codes 0 to 127.
				int firstGlyphTreeNodeOffset = readWord(0) + 2;
				readGlyphTree(6, 2);
				readGlyphList(firstGlyphTreeNodeOffset);
				break;
			case 3 :
				readTable(3); 
		}
	}
	
	private void readTable(final int format)
	{
		int count, wordOffset, word;
		String bits;
		int wordsPerRow, offsetBase, sizedCount, codedCount, headerSize; 
		Glyph glyph;
		boolean switchWords;

		switch(format)
		{
  			// Format 1 keeps its header fields at bytes 3 to 7 and format 3 at bytes 11 to 15.
  			// Both counts are big-endian 16-bit.
  			case 1 : offsetBase = (int)data[3] & 255;  
					 sizedCount = (((int) data[4] & 0xFF) << 8 | (int) data[5] & 0xFF); 
					 codedCount = (((int) data[6] & 0xFF) << 8 | (int) data[7] & 0xFF); 
			         headerSize = 8;
			         break;
			                                         
			case 3 : offsetBase = (int)data[11] & 255;
                                          
					 sizedCount = (((int) data[12] & 0xFF )<< 8 |(int) data[13] & 0xFF );
										
					 codedCount = (((int) data[14] & 0xFF )<< 8 | (int) data[15] & 0xFF );          
			         headerSize = 16;  
			                                 
			         break;

			default: return; 
		}
	 
		// For example, size 10 or 16 needs one word per row and size 17 needs two.
		wordsPerRow=(size+15)>>4;   // number of 16-bit words per row

		// Each sized entry has 4 bytes, a count and a word offset, and its table index becomes the
		// glyph code.
		for(int x=0; x<sizedCount; x++)
		{
			// reads the geometry in groups of two bytes
			  count  = ((int)data[x*4+headerSize]& 0xFF) << 8 
                  | (int)(data[x*4+1+headerSize])&0xFF   & 0xFFFF;
			    
			// The offset is counted in 16-bit words. Because + binds tighter than <<, the byte
			// address below is headerSize + 2 * (wordOffset + y*wordsPerRow + w).
			wordOffset  = ((((int)data[x*4+2+headerSize]& 0xFF) << 8 
                |((int)data[x*4+3+headerSize]& 0xFF))   & 0xFFFF)
                  - offsetBase;
        
			bits = "";
			for(int y=0; y<count; y++)
			{
				String line="";
				for(int w=0; w<wordsPerRow; w++)
				{
					 switchWords = (size%16!=0);
					 // read binary string of the current word
					word = (     (((int)data[(wordOffset+y*wordsPerRow+w<<1)+headerSize]   & 0xFF ) <<8 )  
						       | (((int)data[(wordOffset+y*wordsPerRow+w<<1)+1+headerSize] & 0xFF )      )  
						     ) & 0xFFFF;    // handle sign

					String wordBits = StringSplitter
					    .toBinary16(switchWords?word:word);

					if (switchWords && w==wordsPerRow-1)
					{
						// The last word of a row keeps only its low size%16 bits. For size 10,
						// that is the last 10 characters.
						wordBits=wordBits.substring(16-(size%16),16);
					}
					// Each new word is prepended, so the last word read ends up leftmost in the
					// line.
					line =wordBits+line;
				}
				bits=bits+line;
			}

			// store the glyph if it has any content
			if(count>0)
			{
				glyph = new Glyph(size, x);
				glyph.setActive(true);
				glyph.start = (size-count)/2;
				// The glyph is centred, with one more blank column on the left when size-count is
				// odd. For size 10 and count 7, left is 1 and right is 7, which spans 7 columns.
				glyph.end = size-glyph.start-1-((size-count&1)==1?1:0);
				glyph.code = x;
				
				for (int y = 0; y < bits.length(); y++)
				{
					// Every size bits fill one column from bottom to top, so count columns are
					// drawn starting at left.
					glyph.pixels[glyph.start+y/size][(size-1)-y%size] 
					              = !(bits.charAt(y)=='0');
				}
				glyph.setActive(true);
				font.putEntry(glyph);
			}
		}

	
		/* 
		 *  glyphs with an explicit character code
		 */
		
		for(int x=0; x<codedCount;x++)
		{
			// Coded entries follow the sized table with 6 bytes each: code, count and word offset,
			// all big-endian.
			int code=(data[sizedCount*4+x*6+headerSize]&255)<<8|data[sizedCount*4+x*6+headerSize+1]&255; // character code
		
			glyph = new Glyph(size, code);
			glyph.setActive(true);

		
			count=(data[sizedCount*4+x*6+headerSize+2]&255)<<8   | data[sizedCount*4+x*6+headerSize+3]&255; // read size
			wordOffset=((  (data[sizedCount*4+x*6+headerSize+4]&255)<<8 | data[sizedCount*4+x*6+headerSize+5]&255 )&0xFFFF)-offsetBase; 
			glyph.start = (size-count)/2;
			glyph.end = size-glyph.start-1-((size-count&1)==1?1:0);  // right border
			glyph.code = code;
		
			bits = "";
			for(int y=0; y<count; y++)
			{
				String line="";
				for(int w=0; w<wordsPerRow; w++)
				{
					switchWords = (size%16!=0);
					word=(((int)data[headerSize+(0+(wordOffset)+y*wordsPerRow+w<<1)]&0xFF)<<8|(int)data[headerSize+(0+(wordOffset)+y*wordsPerRow+w<<1)+1] & 0xFF );
                     
					String wordBits=StringSplitter.toBinary16(switchWords?word:word);
					if (switchWords && w==wordsPerRow-1)
					{
						wordBits=(wordBits.substring(16-(size%16), 16));
					}
					line=wordBits+line;
				}
				bits=(bits+line);
			}

			for(int y=0; y<bits.length(); y++)
			{
				glyph.pixels[glyph.start+y/size][(size-1)-y%size]=!(bits.charAt(y)=='0');
			}
		
			glyph.setActive(true);
			font.putEntry(glyph);
		}
	}
	
	
	/**
	 * Reads an unsigned big-endian 16-bit word at the given offset.
	 */
	private int readWord(final int n)
	{
		return ((data[n])<<8)&0xFF00
			| ((data[n+1])&0xFF);
	}

	/**
	 * Reads a list of glyphs, each preceded by its character code,
	 * until a zero code or the end of the vector is reached.
	 */
	private void readGlyphList(int offset)
	{
		// Stops at a zero code or when the offset reaches the end of the data.
		for (int code = readWord(offset); offset<data.length && code != 0; code = readWord(offset))
		{
			offset +=2;
			if ((offset = readGlyph(offset, code))>= data.length)
			{
				break;
			}
               
		}
	}

	/** 
	 * Reads glyphs recursively from the given vector.
	 */
	private void readGlyphTree(final int treeDeep, final int offset)
	{
		// The first word is the size of the left subtree, which starts right after it. The right
		// subtree follows that. Codes are handed out depth first from nextCode.
		if (treeDeep > 0)
		{
			int subTreeOffset = readWord(offset);
			readGlyphTree(treeDeep - 1, offset + 2);
			readGlyphTree(treeDeep - 1, offset + 2 + subTreeOffset);
		} 
		else
		{
			int next = readGlyph(offset, nextCode++);
			readGlyph(next, nextCode++);			                                                    
		}
	}

	/**
	 * Reads a single glyph from the given vector.
	 * @param code character code of the glyph
	 * @return offset behind the glyph
	 */
	private int readGlyph(final int offset, final int code) 
	{
		int width = data[offset]&255;    // glyph width
		// Rows are stored in bands of 8, each band using one byte per column. For example, size 10
		// and width 6 take 2 bands, which is 12 bytes.
		int byteCount = (size+7)/8*width;   // number of bytes
		int position = offset+1;
		Glyph glyph = new Glyph(size, code);;
		// A zero-width glyph is stored as undefined, consumes only its width byte, and is still
		// added to the font.
		glyph.setActive(width>0);
		if (width>0)
		{
			glyph.start = (size-width)/2;
			glyph.end = size-glyph.start-1-((size-width&1)==1?1:0);
		}
		for(int x=0; x<size; x++)
		{
			for(int y=0; y<width; y++)
			{
				// Bit x%8 of the byte for column y in band x/8 holds the pixel at row x.
				boolean z = (data[position+y+width*(x/8)]&((byte)1<<(x%8)))!=0;
				
				glyph.setPixel(glyph.start+y,x, z);
			}
		}
        
		position += byteCount; 	
		font.putEntry(glyph);

		return position;
	}

}
