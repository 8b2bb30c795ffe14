/*
 * Reads one component element from an unmarshalling context into a ComponentFile. Each child
 * element goes to its own parser: interface fills the file's backup table, implementation fills a
 * TypeRegistry set as the file's chart, and any unrecognised element is passed to
 * CompatibilityTools.buildString. Once the end tag is consumed, resolveReferences links the two.
 * It makes classref names that start with a separator relative to the project root. When
 * libraryCache has been set before the call, it also swaps dotted backup entries for matching
 * entries of child components found through the merged netlists.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * This class parses a "component" XMLElement into a ComponentFile
 * object.
 */
public final class ComponentUnmarshaller {
	/**
	 * Namespace used for this class
	 */
    private String namespace = null;
    
    /**
     * Schema version
     */
    private int schemaVersion = 0;
    
    private String componentTag = "component";
    public Hashtable libraryCache;

    /**
     * Accepts null, which creates a new ComponentFile, or an existing ComponentFile to fill in
     * place; any other type raises XMLException. The context must be at the component start tag.
     */
    public final Object unmarshal(Object o, IUnmarshallingContext unmarshallingcontext)
            throws XMLException {
        ComponentFile componentfile;
        if(o == null)
            componentfile = new ComponentFile();
        else 
        	if(o instanceof ComponentFile)
        		componentfile = (ComponentFile)o;
        	else
        		throw new XMLException("Invalid object type for unmarshaller");

        if(!unmarshallingcontext.isAt(namespace, componentTag))
            unmarshallingcontext.throwStartTagNameError(namespace, componentTag);
        // A missing name attribute yields "undefined".
        componentfile.name = unmarshallingcontext.attributeText(namespace, "name", "undefined");
        
        String str = unmarshallingcontext.attributeText(namespace, "importance", "0");
        try{
        	Integer.parseInt(str);
        }
        catch(Exception e) {
        	
        }
       
        //now parse the content elements
        unmarshallingcontext.parsePastStartTag(namespace, componentTag);
        while(!unmarshallingcontext.isEnd()){
            if(unmarshallingcontext.isAt(namespace, "description")) {
            	DescriptionUnmarshaller descriptionUnmarshaller = new DescriptionUnmarshaller(namespace, schemaVersion);
            	descriptionUnmarshaller.unmarshal(null, unmarshallingcontext);
            } else
                if(unmarshallingcontext.isAt(namespace, "interface")) {
                	ElementUnmarshaller umc = new ElementUnmarshaller(namespace, schemaVersion, "interface");
                    componentfile.backup = (ComponentTable)umc.unmarshal(null, unmarshallingcontext);
                } else
                    if(unmarshallingcontext.isAt(namespace, "drawing")) {
                    	DrawingParser localDrawingParser = new DrawingParser(namespace, schemaVersion);
                    	localDrawingParser.parseDrawing(null, unmarshallingcontext);
                    } else
                        if(unmarshallingcontext.isAt(namespace, "implementation")) {
                            LayerListUnmarshaller ll = new LayerListUnmarshaller(namespace, schemaVersion, "implementation");
                            // The registry is attached with setChart before the layer list fills
                            // it, so the chart the file holds is the object being populated.
                            TypeRegistry typeReg = new TypeRegistry();
                            componentfile.setChart(typeReg);
                            ll.unmarshal(typeReg, unmarshallingcontext);
                        } else {
                        	CompatibilityTools.buildString(unmarshallingcontext);
                        }
        }
        unmarshallingcontext.parsePastEndTag(namespace, componentTag);

        // Runs only after the whole element is read, because resolution needs both the backup
        // table and the chart.
        resolveReferences(componentfile);

        return componentfile;
    }

    public ComponentUnmarshaller(){
        super();
    }
    
    /**
     * Does nothing unless the file has both a backup table and a chart.
     */
    private void resolveReferences(ComponentFile file){
        if(file.hasBackup() && file.hasChart()) {
        	TypeRegistry chart = file.chart;
            if(chart.contains("classref")) {
            	ContentWrapper wrap = chart.get("classref");
                ClassRefElement el = (ClassRefElement)wrap.content;
                ReferenceList2 cls = el.classRef;
                if(cls != null) {
                // The class references are resolved against the backup table first. Each name is
                // then copied into a new list in the same order, and the new list replaces the old
                // one.
                cls.resolve(file.backup);
                // names starting with a separator are relative to the project root
                ArrayList names = new ArrayList();
                ArrayList classNames = cls.names;
                for(int i = 0; i < classNames.size(); i++){
                	String name = (String) classNames.get(i);
                	if(name.startsWith("/") || name.startsWith("\\")){
						// The root path is prefixed by plain concatenation, so root "C:\proj" and
						// name "/lib/a" give "C:\proj/lib/a".
						name = file.owner.project.root.getPath() + name;                		
                	}
                	names.add(name);
                }
                cls.names = names;
                }
            }
            // This step is skipped when libraryCache is null, and it stops early if the backup
            // table has no by-name entries.
            if(chart.contains("netlist") && libraryCache != null) {
                ComponentTable table = file.backup;
                if(!table.hasByName())
                    return;
                List backupList = table.listEntries();
                ContentWrapper wrap = chart.get("netlist");
                NetlistRef netlistRefs = (NetlistRef)wrap.content;
                NetlistMerger netlistMerger = new NetlistMerger();
                List netlistNames = netlistRefs.names;
                for(Object netlistName : netlistNames) {
                    try {
                        // Netlists that are not found, or that throw IOException, are left out, so
                        // the merge covers only those that loaded.
                        Netlist found = Netlist.find((String) netlistName, libraryCache, false);
                        if(found != null)
                            netlistMerger.addNetlist(found);
                    }
                    catch(IOException ioexception1) {}
                }

                Netlist netlist = netlistMerger.merge();
                if(netlist == null || !netlist.hasEntries())
                    return;
                // The only candidates are entries with a description and a null createLink().
                for(int i = 0; i < backupList.size(); i++) {
                	ModelLink ml = (ModelLink)backupList.get(i);
                    String s1 = ml.description;
					if(s1 == null)
						continue;
					if(ml.createLink() != null)
						continue;
					// The description is split at its first dot, so "U1.out" gives prefix "U1" and
					// member "out". A description with no dot, a leading dot or a trailing dot is
					// skipped.
					int k = s1.indexOf(".");
					if(k <= 0)
						continue;
					if(s1.length() <= k + 1)
						continue;
					String s2 = s1.substring(0, k);
					String s3 = s1.substring(k + 1);
					List nlEntries = netlist.entries;
					// Only the first netlist entry whose description equals the prefix is used. If
					// its component cannot be loaded or has no by-name backup, the search ends for
					// this entry.
					for(int j = 0; j < nlEntries.size(); j++) {
						ComponentInfo entry = (ComponentInfo)nlEntries.get(j);
						if(!s2.equals(entry.description))
							continue;
						ComponentFile child = null;
						try {
							child = ComponentFile.findComponent(entry.path, libraryCache, true);
						}
						catch(IOException ioexception) { }
						if(child == null || !child.hasBackup() || !child.backup.hasByName())
							break;
						List l = child.backup.listEntries();
						for(int jj = 0; jj < l.size(); jj++) {
							ModelLink pm = (ModelLink)l.get(jj);
							if(!s3.equals(pm.name))
								continue;
							// The child's entry replaces the original at the same index, so i
							// stays valid. It takes over the original description and name, and
							// the setter too when that is non-null, before being stored in the
							// table.
							backupList.remove(i);
							backupList.add(i, pm);
							pm.description = s1;
							if(ml.setter != null)
								pm.setter = ml.setter;
							pm.name = ml.name;
							table.putEntry(pm);
							break;
						}
						break;
					}
				}
                
                
            }
        }
    }
}
