package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Reads and writes class id metadata as XML.
 *
 */
public final class ClassIdXmlCodec {
	private static final ClassIdXmlCodec INSTANCE = new ClassIdXmlCodec();

    /**
     * Marshals the object to the XML element given by the marshalling context.
     * Writes the header attributes and one "class" element per entry.
     *
     * @param obj Object (ClassMetadata)
     * @param ctx IMarshallingContext - marshalling context to generate the XML
     *
     * @throws XMLException if the object is null or not from the expected type (ClassMetadata)
     */
    private static void marshal(final Object obj, final IMarshallingContext ctx) throws XMLException
    {
        // A null object also fails this check and raises XMLException.
        if (!(obj instanceof ClassMetadata))
            throw new XMLException("Invalid object type for marshaller");

        final ClassMetadata metadata = (ClassMetadata)obj;

        // write the header of the XML File containing created date, etc.
            ctx.startTagAttributes(0, "classids");
            // The attribute names do not match the fields. unmarshal reads "created" and
            // "modified" back into the same fields, so both sides must change together.
            ctx.attribute(0, "created",  metadata.sourceName);
            ctx.attribute(0, "modified",  metadata.description);
            // The timestamp is written as "buildID" and read back with attributeLong.
            ctx.attribute(0, "buildID",  Long.valueOf(metadata.timestamp));
            ctx.closeStartContent();

        // loop through all class entries
        final ArrayList entries = metadata.entries;
        final int len = entries.size();
        for (int i = 0; i < len; i++)
        {
          final NameIndexPair nvp = (NameIndexPair)entries.get(i);
            ctx.startTagAttributes(0, "class");
            ctx.attribute(0, "name",  nvp.name);
            ctx.attribute(0, "id",  Integer.valueOf(nvp.index));
            // Each entry is an empty "class" element. unmarshal steps past its start tag and then
            // its end tag.
            ctx.closeStartEmpty();
        }

        ctx.endTag(0, "classids");
    }

    /**
     * Unmarshals the object from the XML element given by the unmarshalling context.
     *
     * @param obj Object (ClassMetadata) to fill, or null to create a new one
     * @param ctx IUnmarshallingContext unmarshalling context to extract the XML-Document
     *
     * @throws XMLException if errors occur while unmarshalling the XML document
     * @return Object - The unmarshalled object
     */
    private static Object unmarshal(final Object obj, final IUnmarshallingContext ctx) throws XMLException {
      new ClassMetadata();

        // Unmarshal the object
        ClassMetadata unmarshaled = null;
        // With null a new object is created. An existing ClassMetadata is filled in place, and its
        // entries are appended through addEntry.
        if (obj == null)
            unmarshaled = new ClassMetadata();
        else if (obj instanceof ClassMetadata)
            unmarshaled = (ClassMetadata)obj;
        else
            throw new XMLException("Invalid object type for unmarshaller! ClassIDCollection expected!");

        // The context must be positioned on the "classids" start tag, or parsing stops with an
        // error.
        if (!ctx.isAt(null, "classids"))
            ctx.throwStartTagNameError(null, "classids");
        // The attributes are read while still on the start tag, before parsePastStartTag moves
        // past it.
        unmarshaled.sourceName = ctx.attributeText(null, "created");
        unmarshaled.description = ctx.attributeText(null, "modified");
        unmarshaled.timestamp = ctx.attributeLong(null, "buildID");
        ctx.parsePastStartTag(null, "classids");

        for (;;)
        {
            // The loop runs until the closing "classids" tag. Any element other than "class" is
            // rejected.
            if (ctx.isEnd())
             break;
            else if (ctx.isAt(null, "class"))
            {
                // add to the metadata
              unmarshaled.addEntry(ctx.attributeText(null, "name"), ctx.attributeInt(null, "id"));
                // Name and id were read while on the start tag, so this step has to follow them.
                ctx.parsePastStartTag(null, "class");
                ctx.parsePastEndTag(null, "class");
            }
            else
                ctx.throwStartTagException("unexpected");
        }

        ctx.parsePastEndTag(null, "classids");

        return unmarshaled;
    }

    public static ClassMetadata fromBytes(final byte[] bs) throws XMLException,
        IOException {
        // Parses the whole document from memory. Markup errors surface as XMLException.
        return readStream(new ByteArrayInputStream(bs));
    }

    /**
     * Reads class metadata as xml from a stream.
     *
     * @return ClassMetadata containing read values.
     * @throws XMLException thrown if xml-markup was wrong
     */
    private static ClassMetadata readStream(final InputStream stream) throws XMLException, IOException {
      return (ClassMetadata) unmarshal(null, UnmarshallingContextFactory.create("jibx", stream));
    }

    private static void writeStream(final OutputStream stream,
        final ClassMetadata collection) throws XMLException {
      // write Metadata to outputstream using jibx
        final IMarshallingContext mctx = MarshallingContextFactory.create("jibx", stream);

        marshal(collection, mctx);
        // Called only after marshal has closed the root element, to finish the output.
        mctx.endDocument();
    }

    public static byte[] toBytes(final ClassMetadata metadata) throws XMLException {
        // write the metadata into memory
        final ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
        writeStream(fileOut, metadata);

        try {
            // Closing a ByteArrayOutputStream has no effect, and its bytes stay readable
            // afterwards.
            fileOut.close();
        } catch (final IOException e) {
            // will be ignored
        }

        return fileOut.toByteArray();
    }
}
