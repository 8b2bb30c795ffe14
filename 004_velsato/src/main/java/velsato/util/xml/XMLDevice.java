/*
 * Wraps a parsed Profile node as a device description and keeps that node as parent. Name,
 * revision and build are copied once at construction; the other getters read the parent's fields
 * or look up its child nodes by class on each call. getClasspath walks the Classpath child's nodes
 * and collects names for one of four selector constants, which the library and API getters share.
 * File format queries read the type list from the Fileformats child. equals compares name,
 * revision, build, protocol and XML file name, treating two nulls as equal.
 */
package velsato.util.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import velsato.tools.PictureEdit.StringSplitter;

public class XMLDevice extends Profile implements Serializable {
    /**
     * Selectors passed to getClasspath; each chooses which Classpath child node kinds are
     * collected and how.
     */
    private static final int BUILTIN = 0;

    private static final int STANDARD = 1;

    private static final int OPTIONAL = 2;

    private static final int EXTENDED = 3;

    /**
     * Absolute path of the XML file the profile was parsed from; equals compares it.
     */
    public String xmlFileName;

    /**
     * Source node for every lookup except name, revision and build, so changes to its children or
     * attributes show up in later calls.
     */
    private Profile parent;

    /**
     * Only name, revision and build are copied here, so later changes to those fields on the
     * profile are not seen through this object.
     */
    public XMLDevice(Profile profile, String xmlFileName) {
        this.parent = profile;
        this.name = profile.name;
        this.revision = profile.revision;
        this.build = profile.build;
        this.xmlFileName = xmlFileName;
    }

    public Profile getProfile() {
        return parent;
    }

    /**
     * Scans only the parent's direct children and expects each one to be an XMLNode; returns an
     * empty list when none is a Compiler.
     */
    public List getCompiler() {
        List list = new ArrayList();
        Enumeration els = parent.children.elements();
        while (els.hasMoreElements()) {
            XMLNode node;
            if (((node = (XMLNode) els.nextElement()) instanceof Compiler)) {
                list.add(node);
            }
        }
        return list;
    }

    public Simulation getSimulation() {
        return (Simulation) parent.getChild(Simulation.class);
    }

    public Properties getProperties() {
        return (Properties) parent.getChild(Properties.class);
    }

    /**
     * Returns null rather than an empty vector when there are no types. A null mediaType merges
     * the formats of every type. A format listed under two matching types appears twice in the
     * result.
     */
    public Vector getSupportedFormats(FileFormatType mediaType) {
        Vector types = getFileFormats();
        if (types == null || types.size() == 0) {
            return null;
        }
        Vector formats = new Vector();
        if (mediaType == null) {
            for (int i = 0; i < types.size(); i++) {
                formats.addAll(((FileFormatType) (types.get(i))).getFormats());
            }
        } else {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).equals(mediaType)) {
                    formats.addAll(((FileFormatType) (types.get(i))).getFormats());
                }
            }
        }
        return formats;
    }

    /**
     * Stops at the first type holding an equal format, and returns false when no format types
     * exist.
     */
    public boolean supportsFileFormat(Format format) {
        Vector typeVector = getFileFormats();
        if ((typeVector == null) || (typeVector.size() == 0)) {
            return false;
        }
        for (int i = 0; i < typeVector.size(); i++) {
            Vector formats = ((FileFormatType) (typeVector.get(i)))
                    .getFormats();
            for (int k = 0; k < formats.size(); k++) {
                Format otherFormat;
                if ((otherFormat = (Format) (formats.get(k))).equals(format)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Vector getFileFormats() {
        Fileformats formats;
        XMLNode node;
        // Returns the type vector of the parent's Fileformats child, or null when there is no such
        // child.
        if (((node = searchFileFormats(parent)) != null)
                && ((formats = (Fileformats) node) != null)) {
            return formats.getTypes();
        }
        return null;
    }

    private XMLNode searchFileFormats(XMLNode node) {
        return node.getChild(Fileformats.class);
    }

    /**
     * Never returns null; with no Classpath child the vector is empty. Nodes with empty names are
     * skipped in every case. BUILTIN yields at most the first BuiltIn name. STANDARD collects
     * Standard names. OPTIONAL splits each Optional name on space, comma and semicolon.
     */
    private Vector getClasspath(int type) {
        Classpath classpath;
        Vector content = new Vector();
        if ((classpath = (Classpath) parent.getChild(Classpath.class)) != null) {
            Vector els = classpath.getNodes();
            Object el;
            boolean containsOptional = false;
            for (int i = 0; i < els.size(); i++) {
                el = els.get(i);
                switch (type) {
                case BUILTIN:
                    if ((el instanceof BuiltIn)
                            && (((BuiltIn) el).getName().length() > 0)) {
                        content.add(((BuiltIn) el).getName());
                        return content;
                    }
                    break;
                case STANDARD:
                    if ((el instanceof Standard)
                            && (((Standard) el).getName().length() > 0)) {
                        containsOptional = true;
                        content.add(((Standard) el).getName());
                    }
                    break;
                case OPTIONAL:
                    if ((el instanceof Optional)
                            && (((Optional) el).getName().length() > 0)) {
                        containsOptional = true;
                        content
                                .addAll(StringSplitter.split(((Optional) el)
                                        .getName(), new char[] { ' ', ',', ';' }));
                    }
                    break;
                // EXTENDED adds Standard and Optional entries as above, plus Extended and Library
                // names until the first Standard or Optional is seen.
                case EXTENDED:
                    if ((el instanceof Standard)
                            && (((Standard) el).getName().length() > 0)) {
                        containsOptional = true;
                        content.add(((Standard) el).getName());
                    } else if ((el instanceof Optional)
                            && (((Optional) el).getName().length() > 0)) {
                        containsOptional = true;
                        content
                                .addAll(StringSplitter.split(((Optional) el)
                                        .getName(), new char[] { ' ', ',', ';' }));
                    }
                    // The flag is never reset, so Extended and Library nodes after a Standard or
                    // Optional are dropped. For example, [Library L, Standard S, Extended E] gives
                    // [L, S].
                    if (!containsOptional) {
                        if ((el instanceof Extended)
                                && (((Extended) el).getName().length() > 0)) {
                            content.add(((Extended) el).getName());
                        } else if ((el instanceof Library)
                                && (((Library) el).getName().length() > 0)) {
                            content.add(((Library) el).getName());
                        }
                    }
                    break;
                }
            }
        }
        return content;
    }

    public String getIcon() {
        Icon icon;
        if ((icon = (Icon) parent.getChild(Icon.class)) != null) {
            return icon.name;
        }
        return null;
    }

    /**
     * The first EXTENDED entry, which may be a Standard, Optional, Extended or Library name
     * depending on node order; null when the list is empty.
     */
    public String getExtendedApi() {
        Vector extApis = getClasspath(EXTENDED);
        if (extApis != null) {
            if (extApis.size() > 0) {
                return (String) extApis.get(0);
            }
        }
        return null;
    }

    /**
     * The same list as getExtendedApi draws from, returned whole.
     */
    public Vector getLibraries() {
        return getClasspath(EXTENDED);
    }

    public Vector getStandardLibrary() {
        return getClasspath(STANDARD);
    }

    public Vector getOptionalLibrary() {
        return getClasspath(OPTIONAL);
    }

    public AML getAML() {
        return (AML) parent.getChild(AML.class);
    }

    public Schematic getSchematic() {
        return (Schematic) parent.getChild(Schematic.class);
    }

    /**
     * The first non-empty BuiltIn name, or null. XMLDeviceManager accepts a device only if this is
     * null or names an existing file under the jar path.
     */
    public String getBuiltInApi() {
        Vector builtIns = getClasspath(BUILTIN);
        if (builtIns != null) {
            if (builtIns.size() > 0) {
                return (String) builtIns.get(0);
            }
        }
        return null;
    }

    /**
     * Null when the parent has no Simulation child.
     */
    public String getSimulationName() {
        Simulation simu;
        if ((simu = getSimulation()) != null) {
            return simu.name;
        }
        return null;
    }

    public String getSimulationFileType() {
        Simulation simu;
        if ((simu = getSimulation()) != null) {
            return simu.filetype;
        }
        return null;
    }

    /**
     * Same value as getBinarySuffix.
     */
    public String getFileType() {
        return getBinarySuffix();
    }

    /**
     * A non-empty suffix takes precedence; otherwise filetype is returned, even if it is null or
     * empty.
     */
    public String getBinarySuffix() {
        if ((parent.suffix != null) && (parent.suffix.length() > 0)) {
            return parent.suffix;
        }
        return parent.filetype;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRevision() {
        return revision;
    }

    public String getBuildDate() {
        return build;
    }

    public String getXMLfileName() {
        return xmlFileName;
    }

    public String getVm() {
        return getProtocol();
    }

    /**
     * A non-empty protocol takes precedence over vm. getVm returns this same value.
     */
    public String getProtocol() {
        if ((parent.protocol != null) && (parent.protocol.length() > 0)) {
            return parent.protocol;
        }
        return parent.vm;
    }

    public String getArchiveType() {
        return parent.archive;
    }

    /**
     * Reads the other device through its getters, so protocol is compared after the vm fallback.
     * Each field is null-aware: two null values match.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof XMLDevice) {
            XMLDevice compare = (XMLDevice) other;
            if (name != null) {
                if (!name.equals(compare.getName())) {
                    return false;
                }
            } else if (compare.getName() != null) {
                return false;
            }
            if (revision != null) {
                if (!revision.equals(compare.getRevision())) {
                    return false;
                }
            } else if (compare.getRevision() != null) {
                return false;
            }
            if (build != null) {
                if (!build.equals(compare.getBuildDate())) {
                    return false;
                }
            } else if (compare.getBuildDate() != null) {
                return false;
            }
            String protocol;
            if ((protocol = getProtocol()) != null) {
                if (!protocol.equals(compare.getProtocol())) {
                    return false;
                }
            } else if (compare.getProtocol() != null) {
                return false;
            }
            if (xmlFileName != null) {
                if (!xmlFileName.equals(compare.getXMLfileName())) {
                    return false;
                }
            } else if (compare.getXMLfileName() != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Null fields print as "null", for example "name null null".
     */
    @Override
    public String toString() {
        return name + " " + revision + " " + build;
    }
}
