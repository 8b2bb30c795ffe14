/*
 * Reports a runtime error in two ways: it logs every argument as a warning, then paints the error
 * code and both program counters on a freshly cleared display with a prompt to reset.
 */
package velsato.system;

import velsato.io.Display;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorHandler {
  private static Log log = LogFactory.getLog(ErrorHandler.class);

  /***************************************************************************
  * Constructor.
  ***************************************************************************/
  public ErrorHandler() {
    log.info("new ErrorHandler");
  }

  /***************************************************************************
  * handle errors.
  * @param code     ErrorCode.
  * @param message  ErrorMessage.
  * @param jpc      ProgramCounter.
  * @param npc      NextProgramCounter.
  * @param jpcext   flag logged with the error.
  ***************************************************************************/
  public static void onError(int code, String message, int jpc, int npc, boolean jpcext) {
    log.warn("code: "+code+", message: "+message+", jpc: "+jpc+", npc: "+npc+", jpcext: "+jpcext);
    // Any exception from creating or drawing on the display is caught and dropped, so onError
    // still returns when the screen fails. The message and jpcext appear only in the log; the
    // display shows the code, NPC and JPC.
    try {
      Display display = new Display();
      display.clearDisplay();
      display.drawString("VelsaTo Built-In-Error-Handler", 0, 0);
      display.drawString("ErrorCode: "+code, 0, 11);
      display.drawString("NPC: "+npc, 0, 21);
      display.drawString("JPC: "+jpc, 0, 29);
      display.drawString("Hit Reset to restart...", 0, 54);
    }catch (Exception ex) {}
  }
}
