/*
 * Turns voltage signals from a resistor-ladder style keypad into key characters and lets callers
 * poll or wait for them. receiveSignal picks a map slot from the voltage band, and setKey stores
 * that slot's index in the volatile m_pressedKey. getRaw turns the index back into a character.
 * read and getKey go through the synchronized readKey, which keeps hold-and-repeat timing in
 * m_readCycles across calls. The map can be swapped whole with setMap or slot by slot with
 * setProperty, and the keyboard beep flag is exposed as a system property.
 */
package velsato.ise.arch.jcvm.component.keyboard;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.entity.model.IPropertyProvider;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.VoltageSignal;

public class KeyboardModel extends AbstractModelEntity implements
        IPropertyProvider, ISignalReceiver {

    /**
     * Key characters indexed by slot; receiveSignal reads slots 0 to 4, so it needs at least five
     * entries.
     */
    private char[] m_map;

    private boolean m_keyboardbeep;

    /**
     * Index into m_map of the held key, or -1 when none; volatile because the signal side writes
     * it while reader threads poll it.
     */
    private volatile int m_pressedKey;

    /**
     * Polls left before a held key is reported again; 0 means a fresh press, which starts a
     * 20-poll wait.
     */
    private byte m_readCycles;

    private static final char[] DEFAULTMAP = { 'U', 'D', 'L', 'R', 'S' };

    public KeyboardModel() {
        super("Keyboard Model");

        m_keyboardbeep = true;
        m_pressedKey = -1;
        m_readCycles = 0;
        setMap(DEFAULTMAP);
    }

    public void dispose() {
    }

    public char getKey() {
        return readKey(false);
    }

    /**
     * Returns 0 when no key is held, so 0 doubles as the release marker in readKey.
     */
    public char getRaw() {
        char key = 0;

        if (m_pressedKey >= 0) {
            if (m_map != null) {
                if (m_pressedKey >= 0 && m_pressedKey < m_map.length)
                    key = m_map[m_pressedKey];
                else
                    key = (char) m_pressedKey;
            } else
                key = (char) m_pressedKey;
        }

        return key;
    }

    public String[] getProvidedProperties() {
        return new String[] { "buzzer.keyboardbeep" };
    }

    public String getSystemProperty(String key) {
        if ("buzzer.keyboardbeep".equals(key))
            return String.valueOf(m_keyboardbeep);
        else
            return null;
    }

    public void init() {
    }

    public char read() {
        return readKey(true);
    }

    private synchronized char readKey(boolean block) {
        char ch = 0;
        // Starting from 20 with a key held, a blocking read sleeps 50 ms after each of 19 polls
        // before reporting it, then stores 4, so a still-held key repeats after only 3 sleeps.
        byte cycles = m_readCycles;

        if (cycles == 0)
            cycles = 20;

        boolean done = false;
        while (!done) {
            /* poll for 1s */
            ch = getRaw();
            if (ch == 0) {
                /* we have a key release event */
                cycles = 0;
                break;
            }
            cycles--;
            if (cycles == 0) {
                /* key held long enough: continue with the shorter repeat delay */
                cycles = 4;
                break;
            }
            // The check is against 19, so this early exit fires only when the countdown started at
            // 20.
            if (!block && (cycles == 19)) {
                /* non-blocking call: return after the first poll */
                break;
            }

            /* sleep until next iteration */
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        // Saved so the next call resumes the countdown: 0 after a release, 4 after a completed
        // hold.
        m_readCycles = cycles;

        done = false;
        // Blocking reads wait here until some key is held or the thread is interrupted.
        // Non-blocking reads return 0 when none is held.
        while (!done) {
            ch = getRaw();
            if ((ch == 0) && (block)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it, then returns 0.
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            break;
        }

        return ch;

    }

    public void receiveError(NetStateMessage error) {
    }

    /**
     * @see velsato.ise.framework.net.ISignalReceiver#receiveSignal(velsato.ise.framework.signal.ISignal)
     */
    public void receiveSignal(ISignal signal) {
        char key = (char) -1;

        if (signal instanceof VoltageSignal) {
            char[] map = m_map;
            VoltageSignal voltageSignal = (VoltageSignal) signal;
            float voltage = voltageSignal.getVoltage();
            // Each band is 0.5 V wide; for example 1.0 V falls in the (0.75, 1.25] band and gives
            // slot 1, 'D' with the default map.
            if (voltage <= 0.25)
                key = map[4];
            else if (voltage <= 0.75)
                key = map[0];
            else if (voltage <= 1.25)
                key = map[1];
            else if (voltage <= 1.75)
                key = map[2];
            else if (voltage <= 2.25)
                key = map[3];

            setKey(key);
        }
    }

    /**
     * Stores the position of the first slot holding this character, so if two slots share a
     * character, the earlier slot wins.
     */
    private void setKey(char key) {
        if (m_map != null) {
            for (int i = 0; i < m_map.length; i++) {
                if (m_map[i] == key) {
                    if (m_keyboardbeep) {
                    }
                    m_pressedKey = i;
                    return;
                }
            }
        } else {
            m_pressedKey = (int) key;
        }
        m_pressedKey = -1;
    }

    /**
     * @param map
     *            The map to set.
     */
    public void setMap(char[] map) {
        if (map == null) {
            m_map = null;
        } else {
            // Copies the caller's array, so later changes to it do not alter the key map.
            m_map = new char[map.length];

            for (short i = (short) (m_map.length - 1); i >= 0; i--) {
                m_map[i] = map[i];
            }
        }
    }

    /**
     * Keys "0" to "4" replace one slot with the first character of the value; this needs a
     * non-null map and a non-empty value.
     */
    public void setProperty(String key, String value) {

        if (key.equals("0")) {
            String keymap = value;
            m_map[0] = keymap.charAt(0);

        } else if (key.equals("1")) {
            String keymap = value;
            m_map[1] = keymap.charAt(0);

        } else if (key.equals("2")) {
            String keymap = value;
            m_map[2] = keymap.charAt(0);

        } else if (key.equals("3")) {
            String keymap = value;
            m_map[3] = keymap.charAt(0);

        } else if (key.equals("4")) {
            String keymap = value;
            m_map[4] = keymap.charAt(0);

        }
    }

    /**
     * @see IPropertyProvider#setSystemProperty(java.lang.String,
     *      java.lang.String)
     */
    public boolean setSystemProperty(String key, String value) {
        if ("buzzer.keyboardbeep".equals(key)) {
            // Any value other than a case-insensitive "true" turns the beep off.
            m_keyboardbeep = Boolean.valueOf(value).booleanValue();
            return true;
        }
        return false;
    }

}
