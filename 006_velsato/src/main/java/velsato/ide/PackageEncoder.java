/*
 * Resolves project sources into ByteResource objects. For each source that has data, it writes a
 * package with JcbiWriter into an in-memory buffer. Header fields come from the current time, the
 * project entry, the parameters and the source's metadata model.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velsato.util.plugin.linker.ParameterList;

public class PackageEncoder implements ParameterResolver {

    private static byte[] encodePackage(ProjectSource source, IProjectEntry resource, ParameterList parameters, boolean deflate) throws IdeRuntimeException {
        ByteArrayOutputStream arrayOut;
        BufferedOutputStream out = new BufferedOutputStream(arrayOut = new ByteArrayOutputStream());
        JcbiWriter writer = new JcbiWriter(source);
        EditorFlags flags = source.getMetadata();
        // Compression mode 1 is set only when the metadata is not dirty and the entry is enabled.
        if ((!flags.getDirty()) && (resource.isEnabled())) {
            writer.setCompressionMode(1);
        }

        java.util.Date date = new java.util.Date(System.currentTimeMillis());

        // A ten-digit stamp: two digits each for year, month, day, hour and minute, taken from the
        // clock when encoding.
        writer.version = new SimpleDateFormat("yyMMddHHmm").format(date);
        writer.extra = "ExampleVendor";
        // The vendor comes from the entry's profile name when there is one, and otherwise from the
        // "platform" parameter, which defaults to null.
        if (resource.getProfile() != null) {
            writer.vendor = resource.getProfile().getName();
        } else {
            writer.vendor = parameters.get("platform", null);
        }
        writer.title = "1.0.0";
        writer.author = source.getName();
        writer.setAlgorithm(resource.getNode());

        writer.tagValue = resource.getPath();

        if (flags.getModel() != null) {
            ProjectKey model = flags.getModel();
            String category = model.kind;
            String type = model.classifier;
            String version = model.version;

            if ((category != null) && (category.length() > 0)) {
                writer.description = category;
            }

            // The classifier takes priority over the version for the extra field. If both are
            // empty, the default set earlier stays.
            if ((type != null) && (type.length() > 0)) {
                writer.extra = type;
            } else if ((version != null) && (version.length() > 0)) {
                writer.extra = version;
            }
        }

        try {
            writer.write(out, deflate);
        } catch (IOException e) {
            throw new IdeRuntimeException(e.getLocalizedMessage());
        } catch (IdeRuntimeException e) {
            // If the writer throws IdeRuntimeException, the source's existing bytes are returned
            // unchanged instead of an encoded package. Other IOExceptions are rethrown as
            // IdeRuntimeException.
            return source.getData();
        } finally {
            try {
                // Closing the buffered stream flushes its remaining bytes into arrayOut, which
                // must happen before toByteArray reads the result.
                out.close();
                arrayOut.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return arrayOut.toByteArray();
    }


    public final ProjectSource[] resolve(ProjectSource[] sources, IProjectEntry entry, ParameterList parameters) throws AbstractProjectException, DetailedIdeException {
        List parsed = new ArrayList();

        for (ProjectSource source : sources) {
            // Sources without data are skipped, so the result array can be shorter than the input.
            if (source.getData() != null) {
                byte[] data = encodePackage(source, entry, parameters, false);
                parsed.add(new ByteResource(source.getName(), data, entry));
            }
        }

        return (ProjectSource[]) parsed.toArray(new ProjectSource[parsed.size()]);
    }

}
