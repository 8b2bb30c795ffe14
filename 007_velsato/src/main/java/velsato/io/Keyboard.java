package velsato.io;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.keyboard.KeyboardModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to access the keys of the keyboard.
 * <p />
 * All calls are passed to the mapped keyboard model.
 */

public class Keyboard {
    /** The output logger */
    private static Log log = LogFactory.getLog(Keyboard.class);

    /** The key-translation-data */
    protected KeyboardModel m_keyboard;

    /**
     * Creates a keyboard using the mapped keyboard model.
     */
    public Keyboard() {
        // Both constructors map the same model entity. This one leaves the model's key map as it
        // is, while the other replaces it with the given array.
        log.info("new Keyboard");
        
        // map model
        m_keyboard = (KeyboardModel) APIMapper.getInstance().getModelEntity("velsato.io.Keyboard");
    }
    
    /**
     * Creates a keyboard with the given key map.
     * @param keymap An Array containing pairs of mapping data.
     */
    public Keyboard(char[] keymap) {
        // map model
        m_keyboard = (KeyboardModel) APIMapper.getInstance().getModelEntity("velsato.io.Keyboard");
    
        // copy char array to the model
        m_keyboard.setMap(keymap);
    }
    
    /**
     * Returns the current key from the keyboard model.
     * @return the current key
     */
    public char getKey() {
        // Passed straight to the model, which decides how getKey, getRaw and read differ.
        char key = m_keyboard.getKey();
        log.debug("return: " + key);
        
        return key;
    }
    
    /**
     * Returns the raw keyboard input from the keyboard model.
     * @return the raw keyboard value
     */
    public char getRaw() {
        char raw = m_keyboard.getRaw();
        
        log.debug("return: " + raw);
        
        return raw;
    }
    
    /**
     * Reads a char from the keyboard model.
     * @return the key read
     */
    public char read() {
        char key = m_keyboard.read();
        
        log.debug("return: " + key);
        
        return key;
    }
}
