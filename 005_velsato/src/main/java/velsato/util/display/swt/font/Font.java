package velsato.util.display.swt.font;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a container for Letter-Objects
 * that make up a font. It contains methods to read and write new letters.
 */

public class Font{
    /** Type of Font (jcfd 16-Bit) */
    public static final int TYPE_FONTFILE_16     = 1;
    /** Type of font (jcfd 8-Bit) */
    public static final int TYPE_FONTFILE_8      = 2;
    /** Type of font (jcfd 16-Bit V2) */
    public static final int TYPE_FONTFILE_16_V2  = 3;
    /** Type of font unknown */
    public static final int TYPE_UNKNOWN         = 6;
    
    /** Style of font (plain) */
    public static final int STYLE_PLAIN = 0;
    /** Style of font (bold) */
    public static final int STYLE_BOLD = 1;
    /** Style of font (italic) */
    public static final int STYLE_ITALIC = 2;
    /** Style of font (monospaced) */
    public static final int STYLE_MONOSPACED = 4;
    
    /** the font letters */
    public HashMap  m_letters;
    /**
     * A value of 0 for baseline or height means unset, and the getters then fall back to m_size.
     */
    private int m_baseline, m_height, m_lined;    
    private int m_size;
    private int m_spacing = 0;
    private int m_style;
    private int m_type;
    
    /**
     * Font constructor - sets attributes and creates 256 (empty) letters.
     * @param size width/height of a letter in this font
     * @param type the type of this font
     */
    public Font(int size, int type){
		// Letters are keyed by their unicode value as an Integer.
		this.m_letters = new HashMap();
		this.m_type = type;
                this.m_size = size;
                
		/* create 256 (empty) letters */
                for(int i = 0; i < 256; i++) {
                    Letter letter = new Letter(size, i);
                    m_letters.put(i, letter);
                }
    }
    
    /**
     * Builds a new, empty Letter. 
     * @param unicode the Unicode-ID for which a new Letter shall be generated 
     * @return an empty Letter-object with the size this font uses, the 
     * 			reference to the Letter so it can be modified
     */
    public Letter addLetter(int unicode) {
        // An existing letter is returned as it is, not reset. A new one is created only for codes
        // without an entry.
        Letter letter = (Letter) m_letters.get(unicode);
        if(letter == null) {
            letter = new Letter(m_size, unicode);
            m_letters.put(unicode, letter);
        }
        return letter; 
    }
    
    /**
     * Returns the baseline where letters are aligned on.
     * @return the baseline where letters are aligned on
     */
    public int getBaseLine(){
	if(m_baseline == 0)
	    return m_size;   
	else
	    return m_baseline;
    }
    
    /**
     * Returns the height of this font. This is NOT typically the font size.
     * @return the height of this font
     */
    public int getHeight(){
	if(m_height == 0)
	    return m_size;   
	else
	    return m_height;
    }
    
    /**
     * Returns the letter-object with the given unicode Id.
     * This is a convenience method.
     * @param unicode the Unicode-ID for which a Letter shall be returned
     * @return the letter asked for
     */
    public Letter getLetter(int unicode) {
        return (Letter) m_letters.get(unicode);
    }
    
    /**
     * get a letter by the index
     * @param index
     * @return the letter with the given index
     */
    public Letter getLetterAt(int index) {
        // The index is used as a map key and bounded by the number of entries. With keys 0..255
        // plus 0x2000, the size is 257, so index 256 gives null (no such key) and 0x2000 gives
        // null (out of bounds).
        if(index < 0 || index >= m_letters.size()) 
            return null;
        return (Letter) m_letters.get(index);
    }
    
    /**
     * Returns a List containing Letter objects, beginning at the given
     * number. gets a letter with the id >= id param
     * @param id the Unicode-ID to start searching at
     * @return a list of Letters starting at the given id
     */
    public List getLettersFrom(int id){
	/* create List */
	List letters = new ArrayList();
	
	// A negative start id gives an empty list.
	if(id < 0) {
	    return letters;
	}
	
	Letter letter;
	Iterator idIndex = m_letters.keySet().iterator();
	Integer curID;
	/* iterate over 'remaining' Letters (beginning at id) */
	while(idIndex.hasNext()){
	    /* get Unicode-ID */
	    curID = (Integer) idIndex.next();
	    // Codes below 128 are always listed, even when empty. Codes from 128 upwards are listed
	    // only when their width is greater than 0.
	    if(curID.intValue() >= id){
                letter = (Letter) m_letters.get(curID);
                // skip empty letters with unicode >= 128
                if(curID.intValue() < 128 || letter.getWidth() > 0)
                    letters.add(letter);
	    }		
	}
        // HashMap iteration order is unspecified, so the result is sorted by ascending unicode.
        Collections.sort(letters, new Comparator() {
            public int compare(final Object first, final Object second) {
                return ((Letter)first).unicode - ((Letter)second).unicode; 
        	}
            }
        );
        
	return letters;
    }
    
    /**
     * Counts letters with the same rule as getLettersFrom, so for non-negative codes the result
     * equals getLettersFrom(0).size().
     */
    public int getLetterCount() {
        Letter letter;
        int size = 0;
	Iterator idIndex = m_letters.keySet().iterator();
	Integer curID;
	/* iterate over all Letters */
	while(idIndex.hasNext()){
	    /* get Unicode-ID */
	    curID = (Integer) idIndex.next();
            letter = (Letter) m_letters.get(curID);
            // skip empty letters with unicode >= 128
            if(letter.unicode < 128 || letter.getWidth() > 0)
                size++;
        }		
       	return size;
    }
    
    
    /**
     * Returns the line-pointer ("line" here means a pixel-line at an 
     * imaginary y-axis, not the lines of text!).
     * @return the line-pointer
     */
    public int getLined(){
	return m_lined;
    }
    
    /**
     * simple helper-method to get a bitmap from a Letter. In fact the 
     * method really does nothing else than calling the Letter's
     * getPixels() method.
     * @param letter a Letter-Object for which a bitmap shall be created
     * @return if the Letter parameter is suitable for the method, the return-
     * 		   value is a bitmap-representation of the given Letter. If the 
     * 		   Letter is not part of this Font, or 
     * 		   it is <code>null</code>, <code>null</code> will be returned.
     */
    public boolean[][] getPixels(Letter letter){
	/* didn't come from this font or wrong param */
	if(letter == null || !m_letters.containsValue(letter))
	    return null;
	/* all OK, valid returnvalue */
	else
	    return letter.getPixels();
    }
    
    /**
     * Returns the size (==width/height) of each character in this font.
     * @return the size
     */
    public int getSize(){
	return m_size;
    }
    
    /**
     * Returns the x-spacing between two characters
     * @return the spacing
     */
    public int getSpacing(){
	return m_spacing;
    }
    
    /**
     * Returns the style of this font.
     * @return the style
     */
    public int getStyle(){
	return m_style;
    }
    
    /**
     * Returns the type of this font.
     * @return the type
     */
    public int getType(){
	return m_type;
    }
    
    /**
     * Sets the baseline where letters are aligned on.
     * @param baseLine the location of the baseline
     */
    public void setBaseLine(int baseLine){
	this.m_baseline = baseLine;
    }
    
    /**
     * Sets the height of this font
     * @param height the height of this font
     */
    public void setHeight(int height){
	this.m_height = height;
    }
    
    /**
     * will replace the letter defined by 'letter.unicode' with the passed 'letter' object (not "clear" it!)
     * @param letter the letter with which the actual letter at this position is replaced
     */
    public void setLetter(Letter letter){
        // Replaces any existing entry under letter.unicode. A null letter throws a
        // NullPointerException here.
        m_letters.put(letter.unicode, letter);
    }
    
    /**
     * Sets the pointer to the current imaginary y-axis.
     * @param lined the line which is to be set as current y-axis
     */
    public void setLined(int lined){
	this.m_lined = lined;
    }
    
    /**
     * Sets the x-spacing between two characters
     * @param spacing the spacing
     */
    public void setSpacing(int spacing){
	this.m_spacing = spacing;
    }
    
    /**
     * Sets the style of this font.
     * @param style the style
     */
    public void setStyle(int style){
	this.m_style = style;
    }
    
    /**
     * Sets the type of this font.
     * @param type the type
     */
    public void setType(int type){
	this.m_type = type;
    }	
    
    /**
     * get the name of the font type
     * @return the name of the font type
     */
    public String getTypeName() {
       	switch (m_type)
        {   
            case TYPE_FONTFILE_16:
                return "JCFD 16Bit";
            case TYPE_FONTFILE_16_V2:
                return "JCFD 16Bit V2";
            case TYPE_FONTFILE_8:
                return "JCFD 8Bit";
            case TYPE_UNKNOWN:
                return "unknown";    
        }
        // Type values other than the four constants give an empty string.
        return "";
    }
}
