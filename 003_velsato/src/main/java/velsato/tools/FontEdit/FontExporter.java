package velsato.tools.FontEdit;

import static velsato.tools.FontEdit.TextUtils.concat;

/**
 *  The font encoder allows to encode a font in either source or hex format. 
 *
 */
public final class FontExporter {

    /* export via this tree structure */
    public ExportTreeItem[] glyphs;
    public ExportTreeItem rootNode;
    public int leafIndex, nodeCount, treeSize;

    /* the font to export: */
    public FontDocument font;

    public FontExporter(FontDocument afont, int type) {
        leafIndex = 0;
        nodeCount = 0;
        treeSize = 0;

        /* we account for 127 glyphs */
        glyphs = new ExportTreeItem[127];
        font = afont;

        switch(type) {
        case 2:
            /* create a node to start with */
            rootNode = new ExportTreeItem();
            glyphs[nodeCount++] = rootNode;

            /* setup export tree */
            treeSize = buildTree(rootNode, 6);
            break;
        default:
            /* nothing to do */
            break;
        }
    }

    /**
     *  Binary export
     */
    private byte[] encodeBinary() {
        int i;
        byte[] binary;
        Object[] arr;
        int numChars;
        int unicodes;
        ExportTreeItem item;
        byte[] rows;
        int count;

        /* walk through the font and collect chars. */
        arr = font.collectCharGlyphs(128);
        if(arr != null) numChars = arr.length; else numChars = 0;

        /* calculate number of unicode table entries */
        unicodes = 0;
        for(i = 0; i < numChars; i++) {
            unicodes += 3 + ((Glyph) arr[i]).getByteCount(8);
        }
        
        binary = new byte[6 + treeSize + unicodes + 2];

        /* export header */
        i = 0;
        binary[i++] = 0;
        binary[i++] = 2;

        /* export font size */
        binary[i++] = (byte) ((font.glyphSize >> 8) & 0xff);
        binary[i++] = (byte) (font.glyphSize & 0xff);

        /* export tree size */
        binary[i++] = (byte) ((treeSize >> 8) & 0xff);
        binary[i++] = (byte) (treeSize & 0xff);

        /* write the glyph lookup table: */
        for(int x = 0; x < glyphs.length; x++) {

            /* get item */
            item = glyphs[x];

            /* a two-byte relative jump address */
            count = item.rank;

            /* and the according data */
            if(item.item instanceof ExportTreeItem) {
                binary[i++] = (byte) ((count >> 8) & 0xff);
                binary[i++] = (byte) (count & 0xff);
            } else {
                /* row count */
                binary[i++] = (byte) (((Glyph) item.item).getRowCount() & 0xff);

                /* get glyph definition */
                rows = ((Glyph) item.item).packRows();
                /* add glyph data to binary: */
                for(int j = 0; j < rows.length; j++) {
                    binary[i++] = rows[j];
                }

                /* same for the second leaf */

                /* row count */
                binary[i++] = (byte) (((Glyph) item.owner).getRowCount() & 0xff);

                /* get glyph definition */
                rows = ((Glyph) item.owner).packRows();
                /* add glyph data to binary: */
                for(int j = 0; j < rows.length; j++) {
                    binary[i++] = rows[j];
                }
            }
        }
        
        /* export the extended characters: */
        for(count = 0; count < numChars; count++) {
            binary[i++] = (byte) ((((Glyph) arr[count]).charCode >> 8) & 0xff);
            binary[i++] = (byte) (((Glyph) arr[count]).charCode & 0xff);

            /* also store number of rows and the rows. */
            binary[i++] = (byte) (((Glyph) arr[count]).getRowCount() & 0xff);
            
            /* get glyph definition for this entry: */
            rows = ((Glyph) arr[count]).packRows();
            
            /* add glyph data to binary: */
            for(int j = 0; j < rows.length; j++) {
                binary[i++] = rows[j];
            }            
        }

        /* export two zeroes */
        binary[i++] = 0;
        binary[i++] = 0;

        return binary;
    }

    /**
     *  Bitmap export
     */
    private byte[] encodeBitmap(int type) {
        int numChars;
        int rowCount, startAddr; 
        Glyph letter;
        Object[] arr;
        int bytes;

        int numGlyphDef = font.size();

        /* collect number of unicode characters */
        arr = font.collectCharGlyphs(128);
        numChars = arr.length;

        /* calculate number of words per row: */
        bytes = (font.glyphSize + 15) / 16;

        switch(type) {
        case 1:
        case 3:
            byte[] excerpt;
            
            /* The map of bytes in which we store the definition for the chars */
            byte[] map = {  };

            startAddr = 267 + numChars * 3;
            for(int x = 0; x < numGlyphDef; x++) {
                letter = font.glyphAt(x);
                rowCount = letter != null && letter.enabled ? letter.endRow - letter.startRow + 1 : 0;
                
                if(x < 128 || (x >= 128 && letter != null && letter.enabled)) {
                    if(x >= 128)
                        excerpt = concat(map, new byte[] {  });
                    else
                        excerpt = concat(map, new byte[] {  });
                    
                    map = concat(excerpt, new byte[] {  });
                    
                    startAddr += rowCount * bytes;                
                }
            }
            
            /* and export the definitions: */
            for(int x = 0; x < numGlyphDef; x++) {
                
                /* current letter */
                letter = font.glyphAt(x);
                
                if(!letter.enabled)
                    continue;
                
                /* the default approach is the one-bit export: */
                for(int y = letter.startRow; y <= letter.endRow; y++) {
                    int[] row = new int[bytes];
                    
                    /* readout the row and select when the pixel is set: */
                    for(int z = 0; z < font.glyphSize; z++) {
                        row[z / 16] |= letter.pixels[y][z] ? (1 << (z % 16)) : 0;
                    }
                    
                    /* print it! */
                    for(int z = 0; z < bytes; z++) {
                        /* each word as high and low byte */
                        excerpt = new byte[] { (byte) ((row[z] >> 8) & 0xff),
                                               (byte) ((row[z]) & 0xff) };
                        
                        map = concat(map, excerpt);
                    }
                }
            }
            
            return map;
        }
        
        return null;
    }

    /**
     *  Assembly export routine:
     */
    private byte[] encodeAssembly(String _name) {
        String src;
        int i;
        byte[] buffer = {  };
        String indent = "            ";
        String pattern;
        String leader = "";
        String name = "" + _name;
        int charCount;
        Object[] arr;
        Glyph letter;
        int glyphCount;

        /* walk through the font and collect chars. */
        arr = font.collectCharGlyphs(128);
        if(arr != null) charCount = arr.length; else charCount = 0;

        leader = padRight(leader, 11 + name.length());

        /* export header */
        buffer = concat((name + ":\n" + leader + "" + indent + "").getBytes(),
                        (leader + "" + indent + padRight(String.valueOf(font.glyphSize), 40) + 
                         "; height\n").getBytes());

        /* reference to the extended chars */
        buffer = concat(buffer, (leader + "" + indent + name + "_extchars" + 
                                 " - " + name + "").getBytes());

        glyphCount = 0;
        
        /* write out the node definition */
        for(i = 0; i < glyphs.length; i++) {
            ExportTreeItem item;

            /* write out this node */
            item = glyphs[i];

            /* select pattern */
            pattern = toXPattern(item.depth);

            src = padLeft(Integer.toBinaryString(glyphCount), 8);
            src = src.substring(0, 8 - pattern.length()) + pattern;

            if(item.item instanceof ExportTreeItem) {

                /* point to those nodes (relative jump) */
                buffer = concat(buffer, (name + "_" + src + "" + indent).getBytes());

                String upper = src.replaceFirst("", "1");
                String lower = src.replaceFirst("", "0");

                /* now also add the symbolic reference: */
                buffer = concat(buffer, (name + "_" + upper + " - " + name + "_" + lower + (char)(0x0a)).getBytes());

            } else {
                /* represents a leaf: */
                buffer = concat(buffer, (name + "_" + src + ":\n").getBytes());

                /* Now put the glyphs in: */
                buffer = concat(buffer, (name + "_" + padLeft(Integer.toBinaryString(glyphCount++), 8)
                                         + "" + indent).getBytes());

                /* the source code */
                buffer = concat(buffer,
                                (padRight(((Glyph) item.item).toCSource(false), 39)).getBytes());

                /* and the according unicode */
                buffer = concat(buffer, (" ; " + 
                                         ((Glyph) item.item).getUnicodeEscape() + (char) 0x0a).getBytes());

                /* repeat for second leaf */
                buffer = concat(buffer, (name + "_" + padLeft(Integer.toBinaryString(glyphCount++), 8)
                                         + "" + indent).getBytes());

                /* the source code */
                buffer = concat(buffer,
                                (padRight(((Glyph) item.owner).toCSource(false), 39)).getBytes());

                /* and the according unicode */
                buffer = concat(buffer, (" ; " + 
                                         ((Glyph) item.owner).getUnicodeEscape() + (char) 0x0a).getBytes());


            }
        }

        /* also export the extended characters: */
        buffer = concat(buffer, (name + "_extchars:\n").getBytes());

        /* create font: */
        for(i = 0; i < charCount; i++) {
            letter = (Glyph) arr[i];

            buffer = concat(buffer, (leader + "" + indent +
                            padRight(letter.toCSource(true), 40) + "; " + letter.getUnicodeEscape() + 
                            (char) 0x0a).getBytes());
        }

        /* and end tag: */
        buffer = concat(buffer, (leader + "" + indent + "$00, $00").getBytes());        

        return buffer;
    }

    /**
     * "builtin" export
     */
    private byte[] encodeBuiltin(String name) {
        int numChars;              /* number of special characters */
        int startAddr;
        int bytes;                 /* number of words per row */
        byte[] buf;
        int glyphWidth;
        int numGlyphDef = font.size();
        String entry;
        Object[] arr;

        /* let's write the font output: */
        buf = concat(("void builtin_font_" + name + " (void) {\n\n").getBytes(), "".getBytes());
        
        buf = concat(buf, "".getBytes());

        buf = concat(buf, (padLeft(Integer.toHexString(font.glyphSize), 4) + ",\t\t/* font size */\n").getBytes());
        buf = concat(buf, "\t.word 0x0000, 0x0008,\t\t/* lookup table offset */\n".getBytes());

        arr = font.collectCharGlyphs(128);
        numChars = arr.length;
        
        buf = concat(buf, ("\t.word " + 
                           padLeft(Integer.toHexString(128), 4) + ", " +
                           padLeft(Integer.toHexString(numChars & 0xffff), 4) + 
                           ",\t\t/* chars, unicode chars */\n").getBytes());

        buf = concat(buf, ("\n\t/* Length, Offset */\n").getBytes());

        /* now write for each character the start address and the size. */
        /* if the character is unicode we add also a 2 byte definition */

        startAddr = 264 + numChars * 3;

        bytes = (font.glyphSize + 15) / 16;

        for(int x = 0; x < numGlyphDef; x++) {
            Glyph letter = font.glyphAt(x);

            glyphWidth = letter != null && letter.enabled ? letter.endRow - letter.startRow + 1 : 0;

            /* unicode characters come after the first 128 characters */

            if(x < 128 || (x >= 128 && letter != null && letter.enabled)) {
                String offset;

                if(x >= 128) {
                    offset = "\t.word 0x";
                    
                    buf = concat(buf, (offset + 
                                       padLeft(Integer.toHexString(letter.charCode & 0xffff), 4) + ",").getBytes());
                    buf = concat(buf, ("" + 
                                       padLeft(Integer.toHexString(glyphWidth & 0xffff), 4) + ", ").getBytes());
                } else {
                    offset = "\t.word 0x";
                    buf = concat(buf, (offset + 
                                       padLeft(Integer.toHexString(glyphWidth & 0xffff), 4) + ", ").getBytes());
                }
                
                buf = concat(buf, ("" + 
                                   padLeft(Integer.toHexString(startAddr & 0xffff), 4) + 
                                   "\t" + (x < 128 ? "\t" : "") + "/* ").getBytes());
                                   
                /* printable character which is not a backslash or space? */                              
                if(((x < 32) || ((x >= 127 && x < 160) || x > 255)) ||
                   (x == 92) || (x == 32)) {
                    /* special character */
                    entry = "" + padLeft(Integer.toHexString(x & 0xffff), 4) + " */";
                    if(x == 92) entry = "backslash */";
                    if(x == 32) entry = "space */";
                    entry += "\n";
                } else {
                    entry = ((char) x) + " */" + "\n";
                }
                
                buf = concat(buf, entry.getBytes());
                
                startAddr += glyphWidth * bytes;
            }
        }

        buf = concat(buf, "\n\t/* Letter definitions */\n".getBytes());

        for(int x = 0; x < numGlyphDef; x++) {
            Glyph letter = font.glyphAt(x);
            
            if(letter == null || !letter.enabled)
                continue;
            
            if(x < 32 || ((x >= 127 && x < 160) || x > 255)) {
                /* special character */
                entry = "\t/* " + padLeft(Integer.toHexString(x & 0xffff), 4) + " */";
            } else if(x == 92) {
                entry = "\t/* backslash */";
            } else if(x == 32) {
                entry = "\t/* space */";
            } else {
                entry = "\t/* " + ((char) x) + " */";
            }
            
            entry += "\n\t";
            
            buf = concat(buf, entry.getBytes());
            
            /* the default approach is the one-bit export: */
            buf = concat(buf, ".word ".getBytes());
            
            for(int y = letter.startRow; y <= letter.endRow; y++) {
                int[] row = new int[bytes];
                
                /* readout the row and select when the pixel is set: */
                for(int z = 0; z < font.glyphSize; z++) {
                    row[z / 16] |= letter.pixels[y][z] ? (1 << (z % 16)) : 0;
                }
                
                /* print it! */
                for(int z = 0; z < bytes; z++) {
                    /* one word each */
                    buf = concat(buf, ("" + padLeft(Integer.toHexString(row[z] & 0xffff), 4)).getBytes());
                    
                    if(y <= letter.endRow - 1 || z < bytes - 1)
                        buf = concat(buf, ", ".getBytes());
                }
            }
            
            buf = concat(buf, "\n".getBytes());
        }
        
        buf = concat(buf, "".getBytes());
        
        return buf;
    }

    /**
     *  C export routine
     */
    private byte[] encodeCSource(String name) {
        int numChars;              /* number of special characters */
        int startAddr;
        int bytes;                 /* number of words per row */
        byte[] buf;
        int glyphWidth;
        int numGlyphDef = font.size();
        String entry;
        String offset;
        
        /* let's write the font output: */
        buf = concat(("// Name: " + name + "\n// Size: " + String.valueOf(font.glyphSize) + "\n\n").getBytes(),
                     ("static unsigned short " + name.toUpperCase() + "").getBytes());
        buf = concat(buf, "".getBytes());
        buf = concat(buf, (padLeft(Integer.toHexString(font.glyphSize), 4) + ",\t\t// font size\n").getBytes());
        buf = concat(buf, "\t0x0000,0x0008,\t\t// lookup table offset\n".getBytes());
        
        Object[] arr = font.collectCharGlyphs(128);
        numChars = arr.length;
        buf = concat(buf, ("\t" + 
                           padLeft(Integer.toHexString(128), 4) + "," +
                           padLeft(Integer.toHexString(numChars & 0xffff), 4) + 
                           ",\t\t// chars, unicode chars\n").getBytes());
        
        buf = concat(buf, ("\n\n").getBytes());
        
        /* now write for each character the start address and the size. */        
        startAddr = 264 + numChars * 3;
        
        bytes = (font.glyphSize + 15) / 16;
        
        for(int x = 0; x < numGlyphDef; x++) {
            Glyph letter = font.glyphAt(x);
            
            glyphWidth = letter != null && letter.enabled ? letter.endRow - letter.startRow + 1 : 0;
            
            if(x < 128 || (x >= 128 && letter != null && letter.enabled)) {
                if(x >= 128) {
                    offset = "";
                    
                    buf = concat(buf, (offset + 
                                       padLeft(Integer.toHexString(letter.charCode & 0xffff), 4) + ",").getBytes());
                    buf = concat(buf, ("" + 
                                       padLeft(Integer.toHexString(glyphWidth & 0xffff), 4) + ",").getBytes());
                } else {
                    offset = "";
                    buf = concat(buf, (offset + 
                                       padLeft(Integer.toHexString(glyphWidth & 0xffff), 4) + ",").getBytes());
                }
                
                buf = concat(buf, ("" + 
                                   padLeft(Integer.toHexString(startAddr & 0xffff), 4) + ",\t" +
                                   (x < 128 ? "\t" : "") + "// ").getBytes());
                
                /* printable character which is not a backslash or space? */                              
                if(((x < 32) || ((x >= 127 && x < 160) || x > 255)) ||
                   (x == 92) || (x == 32)) {
                    /* special character */
                    entry = "" + padLeft(Integer.toHexString(x & 0xffff), 4) + "";
                    if(x == 92) entry = "backslash";
                    if(x == 32) entry = "space";
                    entry += "\n";
                } else {
                    entry = ((char) x) + "" + "\n";
                }
                
                buf = concat(buf, entry.getBytes());
                
                startAddr += glyphWidth * bytes;
            }
        }
        
        buf = concat(buf, "\n\t// Letter definitions\n".getBytes());
        
        for(int x = 0, currentC = 0; x < numGlyphDef; x++) {
            Glyph letter = font.glyphAt(x);
            
            if(letter == null || !letter.enabled)
                continue;
            
            if(x >= 128) {
                currentC++;
            }
            
            if(x < 32 || ((x >= 127 && x < 160) || x > 255)) {
                /* special character */
                entry = "\t// " + padLeft(Integer.toHexString(x & 0xffff), 4) + "";
            } else if(x == 92) {
                entry = "\t// backslash";
            } else if(x == 32) {
                entry = "\t// space";
            } else {
                entry = "\t// " + ((char) x) + "";
            }
            
            entry += "\n\t";
            
            buf = concat(buf, entry.getBytes());
            
            /* the default approach is the one-bit export: */
            
            for(int y = letter.startRow; y <= letter.endRow; y++) {
                int[] row = new int[bytes];
                
                /* readout the row and select when the pixel is set: */
                for(int z = 0; z < font.glyphSize; z++) {
                    row[z / 16] |= letter.pixels[y][z] ? (1 << (z % 16)) : 0;
                }
                
                /* print it! */
                for(int z = 0; z < bytes; z++) {
                    /* one word each */
                    buf = concat(buf, ("" + padLeft(Integer.toHexString(row[z] & 0xffff), 4)).getBytes());
                    
                    /* no comma after the last word of the last letter; an ASCII letter is last
                       when no enabled glyph follows it */
                    if((currentC < numChars) || (x < 128 && font.collectCharGlyphs(x).length > 0) || 
                       (y <= letter.endRow - 1 || z < bytes - 1))
                        buf = concat(buf, (",").getBytes());
                }
            }
            
            buf = concat(buf, "\n".getBytes());
        }
        
        buf = concat(buf, "};\n".getBytes());
        
        return buf;
    }
    
    /**
     *  Performs the export of a font. Returns a buffer with the font.
     */
    public final byte[] export(int type) {
        switch(type) {
        case 2:
            return encodeBinary();
        case 1: /* Bitmap export */
            return encodeBitmap(type);
        case 3: /* Bitmap export (hex) */
            return encodeBitmap(type);
        }
        
        return null;
    }
    
    /**
     *  Named export.
     */ 
    public final byte[] exportNamed(String name, int type) {
        switch(type) {
        case 0:
            return encodeCSource(name);
            
        case 1:
            return encodeBuiltin(name);
            
        case 2:
            return encodeAssembly(name);
        }
        
        return null;
    }

    /**
     *  Build the export tree from the font glyphs. Returns the size of the
     *  branch below the given item.
     */
    private int buildTree(ExportTreeItem item, int level) {
        int subSize, branchSize;

        if(level > 0) {
            item.item = new ExportTreeItem();
            glyphs[nodeCount++] = (ExportTreeItem) item.item;

            subSize = buildTree((ExportTreeItem) item.item, level - 1);
            branchSize = subSize;

            /* size of the first branch */
            item.rank = subSize;

            /* second branch */
            item.owner = new ExportTreeItem();

            glyphs[nodeCount++] = (ExportTreeItem) item.owner;

            /* take subsize and write out the second tree item */
            subSize = buildTree((ExportTreeItem) item.owner, level - 1);

            branchSize += 2 + subSize;
            item.depth =  ((ExportTreeItem) item.owner).depth + ((ExportTreeItem) item.item).depth;

        } else {
            item.item = font.glyphAt(leafIndex++);
            item.owner = font.glyphAt(leafIndex++);
            item.depth = 2;
            
            /* the branch size! */
            branchSize = ((Glyph) item.item).getByteCount(8) + 
                ((Glyph) item.owner).getByteCount(8) + 2;
            
            item.rank = branchSize; 
        }

        return branchSize;
    }

    /**
     *  Returns the binary form of level - 1 with every 1 replaced by x.
     */
    private static String toXPattern(int level) {
        String pattern = "";        

        pattern = Integer.toBinaryString(level - 1);
        pattern = pattern.replace('1', 'x');

        return pattern;
    }
    
    private static String padRight(String s, int len) {

        while(s.length() < len) {
            s = s + " ";
        }

        return s;
    }

    private static String padLeft(String s, int len) {
        
        while(s.length() < len) {
            s = "0" + s;
        }

        return s;
    }
}
