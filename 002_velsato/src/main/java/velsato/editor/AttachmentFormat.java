/*
 * the two ways a content type header can package attachments, MIME multipart or DIME.
 */
package velsato.editor;

public enum AttachmentFormat
{
    MIME, 
    DIME
}
