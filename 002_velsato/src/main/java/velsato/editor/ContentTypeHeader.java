/*
 * reads a Content-Type header value into a multipart flag, an attachment format and a MIME
 * boundary, and builds such a header back from format and boundary. parse has to run before
 * getContentType, which needs format to be set. The boundary keeps its default unless the header
 * supplies one.
 */
package velsato.editor;

public final class ContentTypeHeader
{
    public boolean multipart;
    public AttachmentFormat format;
    public String boundary = "VELSATO_SOAP_MIMEPART";

    public final void parse(String contentType)
    {
        String lowerContentType = contentType.toLowerCase();
        multipart = lowerContentType.indexOf("multipart/related") > -1;
        if (multipart) {
            format = AttachmentFormat.MIME;
            int start;
            // e.g. Multipart/Related; boundary="Part_1": the opening quote is dropped and the cut
            // at the closing quote leaves Part_1, while an unquoted boundary=Part_1; start=x is
            // cut at the ';'.
            if ((start = lowerContentType.indexOf("boundary=")) > -1) {
                // the boundary keeps the case of the original header
                boundary = contentType.substring(start + "boundary=".length());
                boolean startsWithQuote = false;
                if (boundary.startsWith("\"")) {
                    startsWithQuote = true;
                    boundary = boundary.substring(1);
                }
                int idx;
                if (startsWithQuote) {
                    if ((idx = boundary.indexOf("\"")) > -1) {
                        boundary = boundary.substring(0, idx);
                    }
                } else {
                    if ((idx = boundary.indexOf(";")) > -1) {
                        boundary = boundary.substring(0, idx);
                    }
                }
            } else {
                // multipart/related without a boundary counts as not multipart, though format
                // stays MIME.
                multipart = false;
            }
        } else {
            multipart = lowerContentType.indexOf("application/dime") > -1;
            if (multipart) {
                format = AttachmentFormat.DIME;
            }
        }
    }

    public final String getContentType()
    {
        switch (AttachmentFormat.values()[format.ordinal()])
        {
            case DIME: 
                return "application/dime";
            case MIME: 
            default: 
                return "multipart/related; type=text/xml; boundary=\"" + boundary + "\"";
        }
    }
}
