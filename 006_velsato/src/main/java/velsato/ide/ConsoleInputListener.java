/*
 * An SWT verify listener for the console: when the console's edit model is editable, it passes the
 * typed text to Configuration, may veto the edit depending on the console style, and then hands
 * char and byte copies of the text to a background TextInputThread.
 */
package velsato.ide;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public final class ConsoleInputListener implements VerifyListener {

    public final Configuration console;

    public ConsoleInputListener(Configuration console) {
        this.console = console;
    }

    public final void verifyText(VerifyEvent e) {
        if (!Configuration.getEditModel(console).isEditable())
            return;
        Configuration.handleText(console, e.text);
        // The edit is cancelled only when the style passes isStyleAllowed and has bit 0x40 clear;
        // otherwise the widget applies it.
        if (Configuration.isStyleAllowed(console, Configuration.getStyle(console)) && ((Configuration.getStyle(console) & 0x40) == 0))
            e.doit = false;

        char textChars[] = e.text.toCharArray();
        byte textBytes[] = e.text.getBytes();

        // start a thread to handle the text input in background
        (new TextInputThread(this, textChars, textBytes)).start();
    }
}
