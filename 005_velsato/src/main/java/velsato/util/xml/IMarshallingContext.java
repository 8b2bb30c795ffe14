package velsato.util.xml;

import java.io.OutputStream;

/**
 * Interface used to construct the generated XML document
 *
 */
public interface IMarshallingContext {

    public void init(String[] strArray, String[] strArray2, String[] strArray3);

    /**
     * Marshals a boolean, byte, short, char, int, long, float, double or String value for
     * an attribute to the XML Document. 
     */    
    public IMarshallingContext attribute(int arg0, String arg1, Number arg2) throws XMLException;

   /**
    * Marshals a boolean, byte, short, char, int, long, float, double or String value for
    * an attribute to the XML Document. 
    */  
    public IMarshallingContext attribute(int arg0, String arg1, String arg2) throws XMLException;
    
    /**
     * boolean counterpart of the Number and String attribute overloads above.
     */
    public IMarshallingContext attribute(int arg0, String arg1, boolean arg2) throws XMLException;

    /**
     * Closing element - will not have any content inside it.<br>
     * Suffix the endTag(..) with a '/'.
     */
    public IMarshallingContext closeStartEmpty() throws XMLException;

    public IMarshallingContext closeStartContent() throws XMLException;
    
    public IMarshallingContext content(String arg0) throws XMLException;
    
    /**
     * int counterpart of content(String).
     */
    public IMarshallingContext content(int arg0) throws XMLException;

    public void endDocument() throws XMLException;

    public IMarshallingContext endTag(int arg0, String arg1) throws XMLException;
    
    public void setIndent(int arg0);
    
    /**
     * to create the xml document in a stream
     * @param arg0 
     * @param arg1 character set name
     * @throws XMLException
     */
    public void setOutput(OutputStream arg0, String arg1) throws XMLException;
    
    public void startDocument(String arg0) throws XMLException;
    
    public IMarshallingContext startTag(int arg0, String arg1) throws XMLException;

    public IMarshallingContext startTagAttributes(int arg0, String arg1) throws XMLException;

    public IMarshallingContext startTagNamespaces(int arg0, String arg1, int[] arg2, String[] arg3) throws XMLException;
    
    public IMarshallingContext writeCData(String arg0) throws XMLException;
    
    /**
     * Writes regular text to the content of a tag.
     */
    public IMarshallingContext writeContent(String arg0) throws XMLException;

}
