/*
 * Verify listener for text edits. When the edit model is editable, it passes the typed text to the
 * owner and vetoes the edit when the style check allows it and style bit 0x40 is clear. It then
 * hands the text, as chars and as default-charset bytes, to a TextInputThread.
 */
package velsato.ide;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public final class Configuration$2 implements VerifyListener {

    public final Configuration this$0;

    public Configuration$2(Configuration this$0) {
        this.this$0 = this$0;
    }

    public final void verifyText(VerifyEvent e) {
        if (!Configuration.getEditModel(this$0).isEditable())
            return;
        Configuration.handleText(this$0, e.text);
        if (Configuration.isStyleAllowed(this$0, Configuration.getStyle(this$0)) && ((Configuration.getStyle(this$0) & 0x40) == 0))
            e.doit = false;

        char textChars[] = e.text.toCharArray();
        byte textBytes[] = e.text.getBytes();

        // start a thread to handle the text input in background
        (new TextInputThread(this, textChars, textBytes)).start();
    }
}
