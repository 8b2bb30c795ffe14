/*
 * Builds a tree of nodes from XML: the constructor parses the file at path and keeps the child
 * texts returned for index 0. When the config section has child sections, each entry whose root
 * element name matches one of them becomes a nested node built the same way. Any parse or build
 * error at any level surfaces as ConfigException.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResourceNode implements Marker {

    /** Path of the file that contains the resource data. */
    public String path;
    /** Child texts of the parsed file. */
    private String[] entries;
    /** Nodes built from the entries that match a child section. */
    private Marker[] children;

    public ResourceNode(Marker parent, String path, Section config)
        throws ConfigException {
        this.path = path;

        XmlChildParser parser = new XmlChildParser();
        try {
            parser.parse(this.path);
            entries = parser.getChildTexts(0);

            XmlChildParser xmlParser;
            String rootName;
            List elements = new ArrayList();
            List childs;
            // Without child sections, children stays null and only entries is filled.
            if((childs = config.getChildren()) != null && !childs.isEmpty()) {
                // entries are groups
                outer: for(int i = 0; i < entries.length; i++) {
                    xmlParser = new XmlChildParser();
                    try{
                        xmlParser.parse(entries[i]);
                        rootName = xmlParser.rootName;
                        for(Iterator it = childs.iterator(); it.hasNext(); ) {
                            Section elem = (Section) it.next();
                            if(rootName.equals(elem.getName())) {
                                // The nested node receives the entry text itself as its path and
                                // parses it again; the first section with a matching name wins,
                                // and entries matching none are dropped.
                                elements.add(new ResourceNode(this, entries[i], elem));
                                continue outer;
                            }
                        }
                    } catch(Exception e) {
                        throw new ConfigException(e);
                    }
                }
                children = (Marker[]) elements.toArray(new Marker[elements.size()]);
            }

        } catch(Exception e) {
            throw new ConfigException(e);
        }
    }

}
