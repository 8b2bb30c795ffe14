/*
 * parses raw MIME header lines into name/value pairs kept in the inherited property map, and
 * writes them back as a header block that ends in a blank line.
 */
package velsato.editor;

public final class MimeHeaders extends TypedProperties
{
    private static final long serialVersionUID = 1L;

    // splits a "name:value" line (without its CR LF) at the first ':' between the first and the last byte
    public final void addLine(byte[] line)
    {
        // the last byte is never taken as the separator; e.g. a:b gives length 2, the colon at 1,
        // name a and value b, and a line without a colon adds nothing.
        int length = line.length - 1;
        for (int i = 1; i < length; i++) {
            if (line[i] == 58) {
                byte[] name = new byte[i];
                byte[] value = new byte[length - i];
                System.arraycopy(line, 0, name, 0, name.length);
                System.arraycopy(line, i + 1, value, 0, value.length);
                put(new String(name).trim(), new String(value).trim());
                break;
            }
        }
    }

    public final byte[] toBytes()
    {
        ByteArrayBuilder buffer = new ByteArrayBuilder();
        for (Object name : keySet())
        {
            String key = (String) name;
            String value = getString(key);

            byte[] id = key.getBytes();
            byte[] val = value.getBytes();

            buffer.append(id);
            buffer.append(new byte[] { 58, 32 });
            buffer.append(val);
            buffer.append(new byte[] { 13, 10 });
        }
        // the extra CR LF leaves an empty line that closes the header block.
        buffer.append(new byte[] { 13, 10 });
        return buffer.bytes;
    }
}
