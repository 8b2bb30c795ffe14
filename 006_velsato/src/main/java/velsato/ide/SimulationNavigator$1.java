package velsato.ide;

import java.util.Iterator;
import java.util.List;

import velsato.util.project.FileContent;

import org.eclipse.jface.action.Action;

/**
 * Action that opens the properties dialog for the first selected file.
 */
public final class SimulationNavigator$1 extends Action{
    /**
     * @param navigator the navigator providing the selection
     */
    public SimulationNavigator$1(final SimulationNavigator navigator){
    
        super();
        this.navigator = navigator;
        // The id is "properties"; the action starts disabled.
        setId("properties");
        setEnabled(false);
        // The label comes from the navigator's resource bundle.
        setText(SimulationNavigator.m_resourceBundle.getString("menu.properties"));
    }
    
    @Override
    public final void run(){
    
        // An empty selection does nothing.
        final List list = navigator.getSelection();
        for(final Iterator iterator = list.iterator(); iterator.hasNext();){
        
            final Object o = iterator.next();
            // Opens a dialog only for the first FileContent in the selection; other items are
            // skipped.
            if(o instanceof FileContent){
                final FileContent source = (FileContent)o;
                final PropertiesDialog dialog = new PropertiesDialog(navigator.getShell(), source,
                        navigator.m_project);
                dialog.open();
                return;
            }
        }
    }
    
    /** The navigator this action belongs to */
    public final SimulationNavigator navigator;
}
