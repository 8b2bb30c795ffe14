package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velsato.util.plugin.linker.ParameterList;

/**
 * Resolves parameters of jars to enable packaging.
 */
public class EntryPacker implements ParameterResolver {

  /**
   * Builds a JCBI-compliant byte array of package data from supplied elements.
   *
   * @param project the project to get data from
   * @param entry the entry to read from
   * @param param resolved parameters
   * @param compress indicates if package should be compressed
   * @return byte array containing the JCBI header and data
   * @throws IdeRuntimeException indicates rosource access errors
   */
  private static byte[] buildEntryBytes(ProjectSource project, IProjectEntry entry,
    ParameterList param, boolean compress) throws IdeRuntimeException {
    /*
     * Create output stream for package data
     */
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final BufferedOutputStream buffer = new BufferedOutputStream(bytes);
    final JcbiWriter writer = new JcbiWriter(project);
    final EditorFlags metaData = project.getMetadata();
    /*
     * Set compression method
     */
    if (!metaData.getDirty() && entry.isEnabled()) {
      // Compression mode 1 is set only for clean metadata and an enabled entry; otherwise the
      // writer's default stays.
      writer.setCompressionMode(1);
    }
    /*
     * Assemble package data
     */
    final Date timestamp = new Date(System.currentTimeMillis());
    // The version is the build time as ten digits, two each for year, month, day, hour and minute.
    writer.version = new SimpleDateFormat("yyMMddHHmm").format(timestamp);
    writer.extra = "ExampleVendor";
    if (entry.getProfile() != null) {
      writer.vendor = entry.getProfile().getName();
    } else {
      // Without a profile, the platform parameter is used, and it may be null.
      writer.vendor = param.get("platform", null);
    }

    writer.title = "1.0.0";
    writer.author = project.getName();
    writer.setAlgorithm(entry.getNode());
    writer.tagValue = entry.getPath();
    /*
     * Project key
     */
    if (metaData.getModel() != null) {
      final ProjectKey key = metaData.getModel();
      final String artifact = key.kind;
      final String group = key.classifier;
      final String version = key.version;
      if (artifact != null && artifact.length() > 0) {
        writer.description = artifact;
      }
      if (group != null && group.length() > 0) {
        // The classifier takes precedence over the version. The default vendor text stays only
        // when both are empty.
        writer.extra = group;
      } else if (version != null && version.length() > 0) {
        writer.extra = version;
      }
    }
    try {
      // An IdeRuntimeException while writing returns the project's raw data instead of a package.
      // The streams are closed in every case.
      writer.write(buffer, compress);
    } catch (IOException ex) {
      throw new IdeRuntimeException(ex.getLocalizedMessage());
    } catch (IdeRuntimeException ex) {
      // Fall back to the unpacked source data
      return project.getData();
    } finally {
      try {
        buffer.close();
        bytes.close();
      } catch (IOException ignore) {
        // Should not happen, actually
      }
    }
    // Read only after closing the buffered stream, because closing flushes its remaining bytes
    // into bytes.
    return bytes.toByteArray();
  }

  /**
   * Builds package for list of project sources to provide package data.
   *
   * @param sources list of all sources for provided project entry
   * @param entry project entry to generate package for
   * @param param resolved parameters
   * @return list of byte resources for packaging
   */
  @Override
  public final ProjectSource[] resolve(ProjectSource[] sources, IProjectEntry entry,
    ParameterList param) throws AbstractProjectException, DetailedIdeException {
    final List buffer = new ArrayList();
    /*
     * Resolve project element by element
     */
    for (ProjectSource resource : sources) {
      // Sources without data are skipped, so the result may be shorter than the input. Packages
      // are always built compressed.
      if (resource.getData() != null) {
        final byte[] bytes = buildEntryBytes(resource, entry, param, true);
        final ByteResource bin = new ByteResource(resource.getName(), bytes, entry);
        buffer.add(bin);
      }
    }
    return (ProjectSource[]) buffer.toArray(new ProjectSource[buffer.size()]);
  }
}
