package velsato.util.domain.netlist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.UniqueNameRegistry;
import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Implementation;
import velsato.util.component.ImplementationAdapter;
import velsato.util.component.Interface;
import velsato.util.component.ItemInstance;
import velsato.util.component.NetlistImplementationContent;
import velsato.util.datatype.DataTypeDescriptor;
import velsato.util.description.Description;
import velsato.util.domain.netlist.merger.NetlistMerger;
import velsato.util.drawing.Drawing;
import velsato.util.drawing.attributes.Color;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;
import velsato.util.project.IEditableContent;
import velsato.util.project.Project;
import velsato.util.xml.XMLException;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Converts netlists to components
 */
public class NetlistToComponentConverter {
    private static final int GRID = 10;      // width of a block element in pixels
    private static final int TEXT_SIZE = 8;

    private static final int TEXT_MARGIN = 2;

    private List m_netlists = new ArrayList();
    private List m_contents = new ArrayList();

    private String m_refPrefix = "";

    /**
     * constructor
     *
     * @param inputs
     *             the contents selected for conversion
     */
    public NetlistToComponentConverter(List inputs)
    {
        // Only contents of the domain "chart.netlist" are taken. Contents whose loading throws are
        // left out of both lists, so m_netlists and m_contents stay parallel by index.
        for (Iterator it = inputs.iterator(); it.hasNext();) {
            IEditableContent ec = (IEditableContent) it.next();

            // only process netlists:
            if (!"chart.netlist".equals(ec.getDomain()))
                continue;

            try {
                Netlist netlist = Netlist.load("", null, ec.getInputStream());
                m_netlists.add(netlist);
                m_contents.add(ec);
            } catch (XMLException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * set name prefix to be inserted in front of name references to the source netlists:
     *
     * @param prefix
     *             name prefix
     */
    public void setRefPrefix(String prefix)
    {
        // Prepended to each netlist name in the implementation references, e.g. "lib/" and "main"
        // give "lib/main".
        m_refPrefix = prefix;
    }

    /**
     * get list of preprocessed netlist objects
     *
     * @return netlists as List (of Netlist objects)
     */
    public List getNetlists()
    {
        return m_netlists;
    }

    /**
     * get list of preprocessed input objects
     *
     * @return referenced contents as List (of IEditableContent objects)
     */
    public List getRefContents()
    {
        return m_contents;
    }

    /**
     * build new component from a group of netlists
     *
     * @param project
     *             the current project settings
     * @param descr
     *             initializing component description
     * @param instnumber
     *             the name of the new component
     * @return new component
     */
    public Component buildComponent(Project project, Description descr, String instnumber)
    {
        // Merges all loaded netlists. Merged inputs become connectors on one side and outputs on
        // the other, each sorted by instance ID. The implementation refers to the source netlists,
        // not to the merged one.
        Component comp = new Component();

        // create drawing as component symbol:
        List shapes = new ArrayList();
        Rect rect = new Rect();
        rect.fill = new Color(255, 255, 255);
        // The frame is added ahead of all texts in the shape list.
        shapes.add(rect);

        comp.setDescription(descr);
        UniqueNameRegistry UNR = new UniqueNameRegistry();

        // create interface:
        Interface iface = new Interface();

        // merge all netlists:
        NetlistMerger merger = new NetlistMerger();
        for (Iterator it = m_netlists.iterator(); it.hasNext();) {
            Netlist currentlist = (Netlist) it.next();
            merger.addNetlist(currentlist);
        }
        Netlist mergedlist = merger.calculateResult();

        // store all outputs in a separate list for sorting:
        List outputs = new ArrayList();
        List inputs = new ArrayList();
        if (mergedlist.hasItemList()) {
            for (Iterator ii = mergedlist.getItemList().iterator(); ii.hasNext();) {
                ItemInstance instance = (ItemInstance) ii.next();
                if (instance.isOutput()) // outputs
                    outputs.add(instance);
                else if (instance.isInput()) // inputs
                    inputs.add(instance);
            }
        }

        // sort inputs and outputs:
        Collections.sort(outputs, new Comparator() {
            public int compare(Object a, Object b)
            {
                ItemInstance im_a = (ItemInstance) a;
                ItemInstance im_b = (ItemInstance) b;
                return im_a.getInstID().compareTo(im_b.getInstID());
            }

        });
        Collections.sort(inputs, new Comparator() {
            public int compare(Object a, Object b)
            {
                ItemInstance im_a = (ItemInstance) a;
                ItemInstance im_b = (ItemInstance) b;
                return im_a.getInstID().compareTo(im_b.getInstID());
            }

        });

        int inputs_size = inputs.size();
        int maxinputsize = 0;
        int outputs_size = outputs.size();
        int maxoutputsize = 0;
        // Connector positions are 1-based rows, restarted for the outputs.
        int counter = 1;

        // add names to each input:
        Hashtable textSizes = new Hashtable();
        for (Iterator it = inputs.iterator(); it.hasNext();) {
            ItemInstance input = (ItemInstance) it.next();
            Point size = getTextSize(input.getName());
            maxinputsize = Math.max(maxinputsize, size.x);

            // create text names in each row:
            Text txt = new Text();
            txt.x = TEXT_MARGIN;
            // Text sits half a row above the connector row, e.g. row 1 at y 5 and row 3 at y 25
            // below the frame's top edge once the texts are shifted to the frame.
            txt.y = (counter - 0.5f) * GRID;
            txt.height = TEXT_SIZE;
            txt.text = input.getName();
            shapes.add(txt);

            IfConnector connector = new IfConnector();
            connector.setAlign(3);
            connector.setPos(counter++);
            // The connector ID is made unique across inputs and outputs, while map keeps the
            // original instance ID, so the two can differ.
            String id = UNR.makeUnique(input.getInstID());
            connector.setId(id);
            connector.setMap(input.getInstID());
            UNR.register(connector, id);
            connector.setName(input.getName());
            connector.setDataTypeDescriptor(new DataTypeDescriptor(NetlistDataTypeManager.getDataType(project, mergedlist, input), null));
            connector.setAccess(1);
            connector.setTimeDomain(0);
            iface.addToConnectorList(connector);
        }

        // the same for the outputs:
        counter = 1;
        for (Iterator it = outputs.iterator(); it.hasNext();) {
            ItemInstance output = (ItemInstance) it.next();
            Point size = getTextSize(output.getName());
            maxoutputsize = Math.max(maxoutputsize, size.x);

            Text txt = new Text();
            txt.y = (counter - 0.5f) * GRID;
            txt.height = TEXT_SIZE;
            txt.text = output.getName();
            shapes.add(txt);
            // Only output texts are recorded. Their x is set once the final width is known.
            textSizes.put(txt, size.x);

            IfConnector connector = new IfConnector();
            connector.setAlign(1);
            connector.setPos(counter++);
            String id = UNR.makeUnique(output.getInstID());
            connector.setId(id);
            connector.setMap(output.getInstID());
            UNR.register(connector, id);
            connector.setName(output.getName());
            connector.setDataTypeDescriptor(new DataTypeDescriptor(NetlistDataTypeManager.getDataType(project, mergedlist, output), null));
            connector.setAccess(2);
            connector.setTimeDomain(0);
            iface.addToConnectorList(connector);
        }

        int maxsize = Math.max(inputs_size, outputs_size);
        // The largest input text plus the largest output text plus both margins, in grid units
        // rounded up, then one more. For example, widths 30 and 24 give 58 px, 6 units, then 7.
        int iwidth = (int) Math.ceil((float) (maxinputsize + maxoutputsize + 2 * TEXT_MARGIN) / GRID);
        iwidth= Math.max(iwidth + 1, 3);

        // calculate dimensions of component:
        iface.setWidth(iwidth);
        // One row more than the longer connector list, e.g. 3 inputs and 2 outputs give a height
        // of 4.
        iface.setHeight(maxsize + 1);
        rect.width = iface.getWidth() * GRID;
        rect.height = iface.getHeight() * GRID;
        // Centres the frame on the origin, e.g. a width of 60 gives x = -30.
        rect.x = -rect.width / 2.0f;
        rect.y = -rect.height / 2.0f;

        // place all texts relative to the frame's top-left corner:
        for (Iterator it = shapes.iterator(); it.hasNext();) {
            Object shape = it.next();
            if (shape instanceof Text) {
                ((Text) shape).x += rect.x;
                ((Text) shape).y += rect.y;
            }
        }

        // align outputs at right border:
        for (Iterator lines = textSizes.keySet().iterator(); lines.hasNext();) {
            Text text = (Text) lines.next();
            // iwidth * GRID + rect.x is the right edge of the frame. For example, iwidth 6, a text
            // width of 20 and rect.x -30 give 60 - 20 - 2 - 30 = 8, so the text ends 2 px inside
            // the right edge at 30.
            text.x = iwidth * GRID - ((Integer) textSizes.get(text)).intValue() - TEXT_MARGIN + rect.x;
        }

        // add interface to component:
        comp.setInterface(iface);

        // create drawing:
        Drawing draw = new Drawing();
        draw.setShapeList(shapes);
        comp.setDrawing(draw);

        // create and add implementation:
        Implementation impl = new Implementation();
        ImplementationAdapter adapter = new ImplementationAdapter();
        NetlistImplementationContent content = new NetlistImplementationContent();
        for (Iterator nl = m_netlists.iterator(); nl.hasNext();) {
            Netlist netlist = (Netlist) nl.next();
            // References point to the original netlists by name, each with the prefix set through
            // setRefPrefix.
            content.addNetlistRef(m_refPrefix + netlist.getName());
        }
        adapter.setContent(content);
        impl.addImplementationAdapter(adapter);
        comp.setImplementation(impl);

        comp.setName(instnumber);
        return comp;
    }

    /**
     * Measures text with a font of height 5 on the current thread's display, so it must be called
     * on an SWT UI thread.
     */
    private Point getTextSize(String text)
    {
        FontData data = new FontData();
        data.setHeight(5);
        Font myFont = new Font(Display.getCurrent(), data);
        GC gc = new GC(Display.getCurrent());
        gc.setFont(myFont);
        Point size = gc.textExtent(text);
        // The GC and font are operating-system resources and are released after every measurement.
        // The returned Point is independent of them.
        gc.dispose();
        // release the OS font handle
        myFont.dispose();
        return size;
    }

}
