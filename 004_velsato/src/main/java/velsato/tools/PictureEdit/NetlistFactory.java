/*
 * Provides one shared converter that turns file content into a Netlist named after the content's
 * project display path. getInstance creates it lazily while holding the class lock. loadNetlist
 * logs XML and I/O failures as warnings and returns null instead of throwing, so callers must
 * check for null.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import velsato.util.xml.XMLException;

/**
 * Singleton factory for netlists.
 */
public final class NetlistFactory extends Converter {

public static NetlistFactory instance = null;

private NetlistFactory() {
    super();
}

public static synchronized Converter getInstance() {
    if (instance == null) {
        instance = new NetlistFactory();
    }
    
    return instance;
}

@Override
public final Object clone() throws CloneNotSupportedException {
    // Cloning is refused so no second copy can be made through clone.
    throw new CloneNotSupportedException();
}

@Override
public final ValueHolder loadNetlist(FileContent content) {
    try {
        return new Netlist(content.getProject().getDisplayPath(),
                content);
    } catch (XMLException e) {
        Logger.getLogger(NetlistFactory.class.getName()).log(Level.WARNING, "Could not load netlist", e);
        return null;
    } catch (IOException e) {
        Logger.getLogger(NetlistFactory.class.getName()).log(Level.WARNING, "Could not load netlist", e);
        return null;
    }
}

}
