package velsato.util.project;

import velsato.util.description.DescriptionMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Mapper for marshalling and unmarshalling a {@link ProjectInfo} object to and from an XML document.
 *
 */
public class ProjectInfoMapper {

    /**
     * Name of the enclosing element; it is the only element name that is public.
     */
    public static final String XML_ELEMENT_INFORMATION = "info"; //$NON-NLS-1$

    private static final String XML_ELEMENT_AUTHOR = "author"; //$NON-NLS-1$

    /**
     * Used under both author and company, so its meaning depends on the parent element it appears
     * in.
     */
    private static final String XML_ELEMENT_NAME = "name"; //$NON-NLS-1$

    private static final String XML_ELEMENT_COMPANY = "company"; //$NON-NLS-1$

    private static final String XML_ELEMENT_COPYRIGHT = "copyright"; //$NON-NLS-1$

    /**
     * Shared by author and company in the same way as the name element.
     */
    private static final String XML_ELEMENT_ADDRESS = "address"; //$NON-NLS-1$

    /**
     * Namespace URI matched on every read and handed to DescriptionMapper; null from the default
     * constructor.
     */
    private String uri;

    /**
     * Namespace index passed on every write; 0 from the default constructor.
     */
    private int namespaceIndex;

    public ProjectInfoMapper() {
        this(null, 0);
    }

    public ProjectInfoMapper(String uri, int index) {
        this.uri = uri;
        this.namespaceIndex = index;
    }

    public void marshal(ProjectInfo projectInfo, IMarshallingContext ctx) throws XMLException {
        // An empty ProjectInfo yields no info element at all, and unmarshal raises a start-tag
        // error when info is absent, so readers must check for it first.
        if (projectInfo.isEmpty()) {

            // nothing to marshal
            return;
        }

        // Every element is opened with startTagAttributes followed at once by closeStartContent,
        // because no attributes are written.
        ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_INFORMATION);
        ctx.closeStartContent();

        // author
        ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_AUTHOR);
        ctx.closeStartContent();
        // The author element is always written, even when both values are null, which leaves an
        // empty author pair. Each child element appears only for a non-null value.
        if (projectInfo.getAuthorName() != null) {

            // name
            ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_NAME);
            ctx.closeStartContent();
            // Values go out as CDATA sections rather than escaped text.
            ctx.writeCData(projectInfo.getAuthorName());
            ctx.endTag(this.namespaceIndex, XML_ELEMENT_NAME);
        }
        if (projectInfo.getAuthorAddress() != null) {

            // address
            ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_ADDRESS);
            ctx.closeStartContent();
            ctx.writeCData(projectInfo.getAuthorAddress());
            ctx.endTag(this.namespaceIndex, XML_ELEMENT_ADDRESS);
        }
        ctx.endTag(this.namespaceIndex, XML_ELEMENT_AUTHOR);

        // company
        ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_COMPANY);
        ctx.closeStartContent();
        // The company element follows the same rule as author: the element is always present and
        // its children are optional.
        if (projectInfo.getCompanyName() != null) {

            // name
            ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_NAME);
            ctx.closeStartContent();
            ctx.writeCData(projectInfo.getCompanyName());
            ctx.endTag(this.namespaceIndex, XML_ELEMENT_NAME);
        }
        if (projectInfo.getCompanyAddress() != null) {

            // address
            ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_ADDRESS);
            ctx.closeStartContent();
            ctx.writeCData(projectInfo.getCompanyAddress());
            ctx.endTag(this.namespaceIndex, XML_ELEMENT_ADDRESS);
        }
        ctx.endTag(this.namespaceIndex, XML_ELEMENT_COMPANY);

        if (projectInfo.getCopyright() != null) {

            // copyright
            ctx.startTagAttributes(this.namespaceIndex, XML_ELEMENT_COPYRIGHT);
            ctx.closeStartContent();
            ctx.writeCData(projectInfo.getCopyright());
            ctx.endTag(this.namespaceIndex, XML_ELEMENT_COPYRIGHT);
        }

        // Descriptions are written with this mapper's uri and index inside the same info element.
        if (projectInfo.getDescriptionMap() != null && !projectInfo.getDescriptionMap().isEmpty()) {

            // description
            DescriptionMapper mapper = new DescriptionMapper(this.uri, this.namespaceIndex);
            mapper.marshal(projectInfo.getDescriptionMap(), ctx);
        }

        ctx.endTag(this.namespaceIndex, XML_ELEMENT_INFORMATION);
    }

    public ProjectInfo unmarshal(ProjectInfo projectInfo, IUnmarshallingContext ctx) throws XMLException {
        // A passed-in object keeps its existing values for any element missing from the XML; only
        // the elements that are present overwrite fields.
        if (projectInfo == null) {
            projectInfo = new ProjectInfo();
        }

        // Precondition: the reader sits on the info start tag in this mapper's namespace.
        if (!ctx.isAt(this.uri, XML_ELEMENT_INFORMATION)) {
            ctx.throwStartTagNameError(this.uri, XML_ELEMENT_INFORMATION);
        }

        ctx.parsePastStartTag(this.uri, XML_ELEMENT_INFORMATION);

        String element;
        // Runs until the info end tag. Children may come in any order, and a repeated element
        // overwrites the earlier one, so the last one wins.
        while (!ctx.isEnd()) {
            if (ctx.isAt(this.uri, XML_ELEMENT_AUTHOR)) {
                ctx.parsePastStartTag(this.uri, XML_ELEMENT_AUTHOR);
                while (!ctx.isEnd()) {
                    if (ctx.isAt(this.uri, XML_ELEMENT_NAME)) {
                        ctx.parsePastStartTag(this.uri, XML_ELEMENT_NAME);
                        // Text is trimmed, so "  abc \n" is stored as "abc"; an element with only
                        // whitespace gives an empty string, not null.
                        projectInfo.setAuthorName(ctx.accumulateText().trim());
                        ctx.parsePastEndTag(this.uri, XML_ELEMENT_NAME);
                    } else if (ctx.isAt(this.uri, XML_ELEMENT_ADDRESS)) {
                        ctx.parsePastStartTag(this.uri, XML_ELEMENT_ADDRESS);
                        projectInfo.setAuthorAddress(ctx.accumulateText().trim());
                        ctx.parsePastEndTag(this.uri, XML_ELEMENT_ADDRESS);
                    } else {
                        // Any other child is skipped along with its whole subtree, which keeps the
                        // loop positioned at the next sibling.
                        element = ctx.getElementName();
                        ctx.parsePastElement(this.uri, element);
                    }
                }
                // Consumes the author end tag so the outer loop resumes at the next child of info.
                ctx.parsePastEndTag(this.uri, XML_ELEMENT_AUTHOR);
            } else if (ctx.isAt(this.uri, XML_ELEMENT_COMPANY)) {
                ctx.parsePastStartTag(this.uri, XML_ELEMENT_COMPANY);
                while (!ctx.isEnd()) {
                    if (ctx.isAt(this.uri, XML_ELEMENT_NAME)) {
                        ctx.parsePastStartTag(this.uri, XML_ELEMENT_NAME);
                        projectInfo.setCompanyName(ctx.accumulateText().trim());
                        ctx.parsePastEndTag(this.uri, XML_ELEMENT_NAME);
                    } else if (ctx.isAt(this.uri, XML_ELEMENT_ADDRESS)) {
                        ctx.parsePastStartTag(this.uri, XML_ELEMENT_ADDRESS);
                        projectInfo.setCompanyAddress(ctx.accumulateText().trim());
                        ctx.parsePastEndTag(this.uri, XML_ELEMENT_ADDRESS);
                    } else {
                        element = ctx.getElementName();
                        ctx.parsePastElement(this.uri, element);
                    }
                }
                ctx.parsePastEndTag(this.uri, XML_ELEMENT_COMPANY);
            } else if (ctx.isAt(this.uri, XML_ELEMENT_COPYRIGHT)) {
                ctx.parsePastStartTag(this.uri, XML_ELEMENT_COPYRIGHT);
                projectInfo.setCopyright(ctx.accumulateText().trim());
                ctx.parsePastEndTag(this.uri, XML_ELEMENT_COPYRIGHT);
            } else if (ctx.isAt(this.uri, "description")) { //$NON-NLS-1$
                DescriptionMapper mapper = new DescriptionMapper(this.uri, 0);
                // The map returned by getDescriptionMap is passed directly and no setter is called
                // afterwards, so parsed descriptions reach projectInfo only through that map
                // object.
                mapper.unmarshal(projectInfo.getDescriptionMap(), ctx);
            } else {
                element = ctx.getElementName();
                ctx.parsePastElement(this.uri, element);
            }
        }

        // Leaves the reader just after the info element, and the filled object is returned.
        ctx.parsePastEndTag(this.uri, XML_ELEMENT_INFORMATION);
        return projectInfo;
    }
}
