package velsato.ise.components.ft1_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.ft1_2.AbstractFT1_2Signal;
import velsato.ise.framework.signal.ft1_2.FT1_2ACKSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;
import velsato.ise.framework.signal.ft1_2.FT1_2NullSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.AbstractTabViewer;
import velsato.ise.framework.widgets.HexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class implements the View "FT1.2 Console".
 * It displays all added FT1.2 signals along with number, timestamp, type, direction and data
 * length. For the selected FT1.2 signal a tree with its byte structure and a hex dump of its
 * bytes are shown.
 * <p>
 * A toolbar item clears the console and removes the signal backlog.
 */
public class FT1_2Console extends AbstractTabViewer
{
    private static ImageLoader imageLoader = 
        ImageLoaderFactory.getImageLoader("velsato.ise.components.ft1_2");
    private static ResourceBundle resourceBundle = 
        ResourceBundleFactory.getResourceBundle("velsato.ise.components.ft1_2");
    
    private HexEditor m_hexEditor;
    /**
     * Every added signal, including those that arrive while the view is closed. This is the live
     * table input, and a signal's position in it is the number shown in the first column. Only the
     * clear action empties it.
     */
    private List <ISignal> m_signals = Collections.synchronizedList(new ArrayList<ISignal>());
    private TableViewer m_tableViewer;
    private Tree m_tree;
    
    /**
     * This constructor accepts a simulation component id and a {@link SimulationContext} instance.
     *  The {@link AbstractTabViewer} is initialized with the title and icon for this view
     * @param id the simulation component id
     * @param context the {@link SimulationContext} instance
     */
    public FT1_2Console(String id, SimulationContext context)
    {
        super(context, id, resourceBundle.getString("console.title"), 
              imageLoader.getImage("icon_ft1_2_console.gif"), false);
    }

    /**
     * Adds a new FT1.2 signal to the list of signals and shows it in the table if the view is open.
     * @param signal the FT1.2 signal
     */
    public void addSignal(ISignal signal)
    {
        // The signal is kept even when the view is closed, so the backlog appears once createTable
        // sets this list as the table input.
        m_signals.add(signal);
        if(m_open)
        {
            final ISignal fsignal = signal;
            // SWT widgets may only be touched on the UI thread, so the table update is queued with
            // asyncExec. The signal is already in the list when the runnable runs.
            Display.getDefault().asyncExec(new Runnable() 
            {
                public void run()
                {
                    m_tableViewer.add(fsignal);
                    // Selecting the last row scrolls the table to the newest signal, and
                    // deselecting right after removes the highlight. A programmatic selection
                    // fires no selection event, so the tree and hex dump keep showing what the
                    // user picked.
                    m_tableViewer.getTable().setSelection(m_signals.size() - 1);
                    m_tableViewer.getTable().deselectAll();
                }
            });            
        }
    }
    
    /*
     * Builds tree for data telegrams
     */
    private void buildTree(FT1_2DataSignal signal)
    {
        TreeItem root = new TreeItem(m_tree, SWT.NONE);
        root.setText(resourceBundle.getString("ft1_2.datatelegram.name"));
        TreeItem controlRoot = new TreeItem(root, SWT.NONE);
        // The binary string has no leading zeros: a control byte of 0x53 shows as "1010011".
        controlRoot.setText("Control (" + Integer.toBinaryString(signal.getControlByte()) + ")");
        TreeItem dir = new TreeItem(controlRoot, SWT.NONE);     
        dir.setText("DIR = " + signal.getDirection());
        TreeItem prm = new TreeItem(controlRoot, SWT.NONE);     
        // PRM is always displayed as 1; it is not read from the control byte.
        prm.setText("PRM = 1");
        TreeItem fcb = new TreeItem(controlRoot, SWT.NONE);     
        if(signal.getFrameCountBit())
            fcb.setText("FCB = 1");
        else
            fcb.setText("FCB = 0");
        TreeItem fcv = new TreeItem(controlRoot, SWT.NONE);     
        if(signal.getFrameCountBitValid())
            fcv.setText("FCV = 1");
        else
            fcv.setText("FCV = 0");
        TreeItem fc = new TreeItem(controlRoot, SWT.NONE);
        // Function code 3 is shown in hex notation and every other value in decimal, so 3 shows
        // "0x3" and 9 shows "9".
        if(signal.getFunctionCode() == 3)
            fc.setText("FUNCTION CODE = 0x3");
        else if(signal.getFunctionCode() == 0)
            fc.setText("FUNCTION CODE = 0");
        else
            fc.setText("FUNCTION CODE = " + signal.getFunctionCode());
        TreeItem dataRoot = new TreeItem(root, SWT.NONE);
        dataRoot.setText("Data (length=" + signal.getData().length + ")");
        TreeItem data = new TreeItem(dataRoot, SWT.NONE);     
        // With empty data this node text stays empty and its parent reads "length=0".
        String dataText = "";
        for(int i=0; i < signal.getData().length; i++)
            dataText += " 0x" + Integer.toHexString(signal.getData()[i] & 0xFF);
        data.setText(dataText);
        TreeItem checksum = new TreeItem(root, SWT.NONE);     
        checksum.setText("Checksum (0x" + Integer.toHexString(signal.getChecksum() & 0xFF) + ")");
        // Only the root is expanded; the Control and Data nodes start collapsed.
        root.setExpanded(true);
    }

    /*
     * Builds tree for null telegrams
     */
    private void buildTree(FT1_2NullSignal signal)
    {
        TreeItem root = new TreeItem(m_tree, SWT.NONE);
        root.setText(resourceBundle.getString("ft1_2.nulltelegram.name"));
        TreeItem controlRoot = new TreeItem(root, SWT.NONE);
        controlRoot.setText("Control (" + Integer.toBinaryString(signal.getControlByte() & 0xFF) + ")");
        TreeItem dir = new TreeItem(controlRoot, SWT.NONE);     
        dir.setText("DIR = " + signal.getDirection());
        TreeItem prm = new TreeItem(controlRoot, SWT.NONE);     
        prm.setText("PRM = 1");
        TreeItem fcb = new TreeItem(controlRoot, SWT.NONE);     
        if(signal.getFrameCountBit())
            fcb.setText("FCB = 1");
        else
            fcb.setText("FCB = 0");
        TreeItem fcv = new TreeItem(controlRoot, SWT.NONE);     
        if(signal.getFrameCountBitValid())
            fcv.setText("FCV = 1");
        else
            fcv.setText("FCV = 0");
        TreeItem fc = new TreeItem(controlRoot, SWT.NONE);     
        // The function code of a null telegram is always displayed as 0x3 and is not read from the
        // signal.
        fc.setText("FUNCTION CODE = 0x3");
        TreeItem checksum = new TreeItem(root, SWT.NONE);     
        checksum.setText("Checksum (0x" + Integer.toHexString(signal.getChecksum()) + ")");
        root.setExpanded(true);
    }

    /**
     * Creates the content of this view.
     * <p>
     * The content consists of:
     * <li>a {@link TableViewer} with different informations about the received FT1.2 signals
     * <li>a {@link Tree} for analysing the selected signal
     * <li>a {@link HexEditor} for showing the raw data 
     * @param parent the parent Composite
     */
    @Override
    public Control createContents(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
        // The left pane holds the table, and the right pane splits into tree (top) and hex dump
        // (bottom). Each SashForm therefore has exactly two children, which the two-element weight
        // arrays below rely on.
        final SashForm hcontainer = new SashForm(composite, SWT.HORIZONTAL);
        m_tableViewer = createTable(hcontainer);
        final SashForm vcontainer = new SashForm(hcontainer, SWT.VERTICAL);
        m_tree = createTree(vcontainer);
        m_hexEditor = new HexEditor(vcontainer, SWT.BORDER);
        m_hexEditor.setEditable(false);
        // Dragging either sash resizes the hex editor, since it sits in both the right and the
        // bottom pane. Listening here therefore catches both splits and persists their weights in
        // the view properties.
        m_hexEditor.addControlListener(new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                int[] hweights = hcontainer.getWeights();
                m_properties.putInt("weightLeft", hweights[0]);
                m_properties.putInt("weightRight", hweights[1]);
                int[] vweights = vcontainer.getWeights();                
                m_properties.putInt("weightTop", vweights[0]);
                m_properties.putInt("weightBottom", vweights[1]);
            }
        });
        // Weights can only be set after both children of each SashForm exist, because setWeights
        // needs one weight per child. Without stored values the panes split 50/50.
        int weightLeft = m_properties.getInt("weightLeft", 50);
        int weightRight = m_properties.getInt("weightRight", 50);
        hcontainer.setWeights(new int[] {weightLeft, weightRight});
        int weightTop = m_properties.getInt("weightTop", 50);
        int weightBottom = m_properties.getInt("weightBottom", 50);
        vcontainer.setWeights(new int[] {weightTop, weightBottom});
        Action clear = new Action()
        {
            public void run()
            {
                m_signals.clear();
                // Resetting the input rebuilds the table from the now empty list, so numbering
                // starts again at 0.
                m_tableViewer.setInput(m_signals);
            }
        };
        clear.setImageDescriptor(imageLoader.getImageDescriptor("icon_console_clear.gif"));
        clear.setToolTipText(resourceBundle.getString("rs232.console.clear.tooltip"));
        addToolBarAction(clear);
        return composite;
    }
 
    /*
     * Creates the table showing informations about received FT1.2 signals
     */
    private TableViewer createTable(Composite parent)
    {
        TableViewer tableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
        tableViewer.setLabelProvider(new SignalTableLabelProvider());
        tableViewer.setContentProvider(new SignalTableContentProvider());
        // Hash lookup maps elements to table items through equals and hashCode, which keeps
        // finding rows fast as the backlog grows.
        tableViewer.setUseHashlookup(true);      
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            /*
             * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
             */
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // An empty selection yields null, which showSignal turns into the "no signal"
                // placeholder.
                ISignal selectedSignal = (ISignal) selection.getFirstElement();
                showSignal(selectedSignal);                   
            }            
        });        
        Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // The column order must match the column indexes handled in
        // SignalTableLabelProvider.getColumnText.
        TableColumn number_column = new TableColumn(table, SWT.RIGHT);
        number_column.setWidth(30);
        number_column.setText(resourceBundle.getString("console.column.no"));
        TableColumn time_column = new TableColumn(table, SWT.LEFT);
        time_column.setWidth(70);
        time_column.setText(resourceBundle.getString("console.column.time"));
        TableColumn type_column = new TableColumn(table, SWT.LEFT);
        type_column.setWidth(120);
        type_column.setText(resourceBundle.getString("console.column.type"));
        TableColumn direction_column = new TableColumn(table, SWT.LEFT);
        direction_column.setWidth(60);
        direction_column.setText(resourceBundle.getString("console.column.direction"));
        TableColumn length_column = new TableColumn(table, SWT.LEFT);
        length_column.setWidth(45);
        length_column.setText(resourceBundle.getString("console.column.length"));
        // The viewer receives the live list, not a copy; the content provider turns it into an
        // array with toArray whenever elements are fetched.
        tableViewer.setInput(m_signals);
        return tableViewer;
    }

    /*
     * Creates the tree which will show the data of the selected FT1.2 signal 
     */
    private Tree createTree(Composite parent)
    {
        Tree tree = new Tree(parent, SWT.BORDER);
        TreeItem noSignal = new TreeItem(tree, SWT.NONE);
        noSignal.setText(resourceBundle.getString("tree.nosignal"));
        return tree;
    }

    /*
     * Loads the selected FT1.2 signal from the short summary in the table and displays its source
     * byte array as hexdump and its data in a tree
     */
    private void showSignal(ISignal signal)
    {
        // An ACK or any other signal type leaves both the tree and the hex dump empty, without the
        // placeholder.
        m_tree.removeAll();
        m_hexEditor.setText("");
        if (signal == null)
        {
            TreeItem noSignal = new TreeItem(m_tree, SWT.NONE);
            noSignal.setText(resourceBundle.getString("tree.nosignal"));
        }
        else if (signal instanceof FT1_2DataSignal)
        {
            buildTree((FT1_2DataSignal) signal);
            m_hexEditor.append(((FT1_2DataSignal) signal).toByteArray());
        }
        else if (signal instanceof FT1_2NullSignal)
        {
            buildTree((FT1_2NullSignal) signal);
            m_hexEditor.append(((FT1_2NullSignal) signal).toByteArray());
        }
    }

    /*
     * The {@link IStructuredContentProvider} for the console table
     */
    private class SignalTableContentProvider implements IStructuredContentProvider
    {
        /**
         * Does nothing
         */
        public void dispose()
        {
        }

        /**
         * Returns the array of signals from the ModelObject.
         * @param obj the ModelObject - in this case a Collection of signals
         * @return the array of signals
         */
        public Object[] getElements(Object obj)
        {
            // Only m_signals is ever set as input, so the null branch is not reached by this view.
            if (obj instanceof Collection<?>)
                return ((Collection<?>) obj).toArray();
            else
                return null;
        }

        /**
         * Does nothing
         */
        public void inputChanged(Viewer arg0, Object arg1, Object arg2)
        {
        }        
    }
    
    /*
     * The {@link ITableLabelProvider} for the console table
     */
    private class SignalTableLabelProvider implements ITableLabelProvider
    {
        /**
         * Does nothing
         */
        public void addListener(ILabelProviderListener arg0)
        {            
        }

        /**
         * Does nothing
         */
        public void dispose()
        {     
        }

        /**
         * Does nothing.
         * @return null
         */
        public Image getColumnImage(Object arg0, int arg1)
        {
            return null;
        }

        /**
         * Returns the element for the column text.
         * @param obj the element
         * @param column the column number
         * @return the label text
         */
        public String getColumnText(Object obj, int column)
        {
            String text = "";
            // Every element must be an AbstractDiscreteSignal; any other ISignal passed to
            // addSignal fails this cast.
            AbstractDiscreteSignal signal = (AbstractDiscreteSignal) obj;
            switch (column)
            {
                // The first column shows the number of the signal in the list
                // of all signals
                case 0:
                    // indexOf scans the list using equals, so numbering starts at 0 and equal
                    // signals show the number of the first one.
                    text = "" + m_signals.indexOf(signal);
                    break;
                // The second column shows the timestamp of the signal
                case 1:
                    // Timestamps are in nanoseconds.
                    text = "" + StopWatch.nanosecsToTimeString(signal.getTimestamp());
                    break;
                // The third column shows the type of the FT1.2 signal
                case 2:
                    // Signal types other than these three leave the type column empty.
                    if (signal instanceof FT1_2ACKSignal)
                        text = resourceBundle.getString("ft1_2.ack.name");
                    else if (signal instanceof FT1_2DataSignal)
                        text = resourceBundle.getString("ft1_2.datatelegram.name");
                    else if (signal instanceof FT1_2NullSignal)
                        text = resourceBundle.getString("ft1_2.nulltelegram.name");
                    break;
                // The fourth column shows the direction of the signal
                case 3:
                    if (signal instanceof AbstractFT1_2Signal)
                    {
                        AbstractFT1_2Signal ft1_2_signal = (AbstractFT1_2Signal) signal;
                        // Direction 0 is shown as B2A and 1 as A2B. Any other value leaves the
                        // cell empty, while the tree prints the raw number.
                        switch (ft1_2_signal.getDirection())
                        {
                            case 0:
                                text = "B2A";
                                break;
                            case 1:
                                text = "A2B";
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // The fifth column shows the data - length in bytes
                case 4:
                    // Only data telegrams carry a payload; ACK and null telegrams show "-".
                    if (signal instanceof FT1_2DataSignal)
                        text = "" + ((FT1_2DataSignal) signal).getData().length;
                    else
                        text = "-";
                    break;
                default:
                    break;
            }
            return text;
        }

        /**
         * Does nothing
         */
        public boolean isLabelProperty(Object arg0, String arg1)
        {
            // Returning false means property changes never trigger a relabel; rows are only
            // labelled when added or when the input is reset.
            return false;
        }

        /**
         * Does nothing
         */
        public void removeListener(ILabelProviderListener arg0)
        {
        }       
    }
}
