package velsato.system;

import java.io.IOException;

import velsato.comm.RS232;
import velsato.io.Display;
import velsato.io.Flash;
import velsato.io.PWM;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serial download monitor. It prompts with '?', runs one single-character command per prompt, and
 * repeats until 'q' is sent with no changes, a reboot happens, or an I/O error ends the loop.
 */
public class Download implements Runnable {
  private static Log log = LogFactory.getLog(Download.class);
//
// RS232-Download Cmds (each read after a '?' prompt)
// ===================
// # send number of usable sectors
// $ send sector size
// % send last character of the flash.format property
// q quit (only if no changes have been made), otherwise continues as '@'
// @ reboot, then continues as 'b'
// O ping, answered with 'O'
// P list all properties, terminated by "<EOL>"
// b switch bank
// c clear sectors (sectorStart, sectorCount)
// d transmit all sectors
// i send profile name and date
// p query or set a property ("key" or "key=value")
// r transmit sectors (sectorStart, sectorCount)
// s terminal speed 19.2kBaud
// u receive all sectors
// w receive sectors from sectorStart
//
  private static final int CHANNEL = 3;

  /**
   * Set by any sector clear or write. While true, 'q' no longer returns and falls through to a
   * reboot.
   */
  private boolean changed = false;
  /**
   * Set when run ends on an IOException, so main can report the failure after run returns.
   */
  public boolean error = false;
  private Flash flash;
  private RS232 rs232;
  /**
   * Sector size in bytes, parsed from flash.format at the start of run. Read and write buffers
   * take this length.
   */
  private int size = 0;

  /***************************************************************************
  * Constructor.
  ***************************************************************************/
  public Download() throws IOException {
    log.debug("new Download");
    rs232 = new RS232(9600);
    rs232.setParams(0);
    flash = new Flash(0);
  }

  /***************************************************************************
  * clear sectors in the file system.
  * @param sstart   start sector.
  * @param silent   number of sectors (negative: up to the last sector).
  * @exception java.io.IOException thrown by Flash.
  ***************************************************************************/
  private void clearsectors(int sstart,int silent) throws IOException {
    //
    int fsectors = flash.getUsableSectors();
    // A start beyond the usable area is pulled back to the end. The count is then clipped so the
    // range never passes the last sector.
    if(sstart > fsectors) sstart = fsectors;
    // Example: 10 usable sectors, start 8, count 5 gives count 2. Start 12 becomes start 10 with
    // count 0, so nothing is cleared.
    if((silent < 0) || (silent > (fsectors-sstart))) silent = fsectors-sstart;
    byte[] data = new byte[0];
    //
    killThreads();
    for(int i = 0; i < silent; i++, sstart++) {
      changed = true;
      // A sector is cleared by writing zero bytes to it.
      flash.write(data, 0, 0, sstart);
    }
  }

  /***************************************************************************
  * called before flash operations; stops no threads here.
  ***************************************************************************/
  private static void killThreads() {
  }

  /***************************************************************************
  * main-method to start the download.
  * @param args     not used.
  * @exception java.io.IOException thrown by program and classes.
  ***************************************************************************/
  public static void main(String[] args) throws IOException {
    PWM.setFrequency(1000);
    PWM.setDuty(CHANNEL,-127);
    //
    Display lcd = new Display();
    lcd.clearDisplay();
    lcd.setFont(Display.SYSTEMFONT);
    lcd.drawString(Management.getProperty("profile.name"), 0, 0);
    lcd.drawString(Management.getProperty("profile.date"), 0, 7);
    lcd.drawString("RS232-Download-Mode...", 0, 50);
    lcd.drawString("parameters: 9600 8N1", 0, 57);
    // activate download-interface
    PWM.setActive(CHANNEL,false);
    Download d = new Download();
    //
    d.run();
    // Turns a session that ended on an I/O error into an exception for the caller.
    if(d.error) throw new IOException();
  }

  /***************************************************************************
  * read hexnumbers via serial interface.
  * @param length   length of number in digits.
  * @return integer.
  * @exception java.io.IOException thrown by program and classes.
  ***************************************************************************/
  private int readnumber(int length) throws IOException {
    int number = 0;
    int ich;
    //
    rs232.write(':');
    for (int i=0;i<length;i++) {
      // Shifting before adding puts each new digit in the lowest nibble. With length 4 the result
      // is 0..0xFFFF, e.g. "01A0" gives 416. Any non-hex character throws IOException, which ends
      // run.
      number <<= 4;
      ich = rs232.read();
      if ((ich >= '0') && (ich <= '9')) number += ich - '0';
      else if ((ich >= 'A') && (ich <= 'F')) number += ich - 'A'+10;
      else if ((ich >= 'a') && (ich <= 'f')) number += ich - 'a'+10;
      else throw new IOException();
    }
    return number;
  }

  /***************************************************************************
  * transmit sectors from file system via serial interface.
  * @param sstart   start sector.
  * @param silent   number of sectors (negative: up to the last sector).
  * @exception java.io.IOException thrown by Flash.
  ***************************************************************************/
  private void readsectors(int sstart,int silent) throws IOException {
    //
    rs232.write(':');
    int fsectors = flash.getUsableSectors();
    if(sstart > fsectors) sstart = fsectors;
    // Same clamping as clearsectors: the transfer never passes the last usable sector.
    if((silent < 0) || (silent > (fsectors-sstart))) silent = fsectors-sstart;
    byte[] data = new byte[size];
    for(int i = 0; i < silent; i++, sstart++) {
      flash.read(data, 0, size, sstart);
      xTransmit(data);
    }
    // A null block marks the end of the transfer.
    xTransmit(null);
  }

  /***************************************************************************
  * Message loop.
  ***************************************************************************/
  public void run() {
    log.debug("");
    String str = Management.getProperty("flash.format");
    // flash.format must hold at least two 'x'. Size is the decimal text between the first and the
    // second one, e.g. "AxBxC" yields B.
    str = str.substring(str.indexOf("x", 0)+1, str.length());
    size = Integer.parseInt(str.substring(0, str.indexOf("x", 0)));
    //
    try {
      for(;;) {
        rs232.write('?');
        char key = (char)rs232.read();
        switch (key) {
          case 'q':
            // No break here: once something has changed, 'q' falls into '@' and reboots.
            if(!changed) return;
          case '@':
            // No break either: if reboot returns, execution continues with the bank switch below.
            Management.reboot(true);
          case 'b':
            // The bank goes out as an ASCII digit (0x30 is '0'), and the reply is decoded the same
            // way.
            rs232.write((char)(flash.getBank()+0x30));
            int newBank = rs232.read()-0x30;
            // A new Flash object targets the chosen bank for all later sector commands. Serial
            // parameters are then set again.
            flash = new Flash(newBank);
            rs232.setParams(0);
            break;
          case 'O':
            rs232.write('O');
            break;
          case 'P':
            String paramKey = null;
            // nextKey(null) yields the first key, and the loop stops when it returns null.
            while ((paramKey = Management.nextKey(paramKey)) != null) {
              rs232.print(paramKey);
              rs232.print("=");
              rs232.println(Management.getProperty(paramKey));
            }
            rs232.println("<EOL>");
            break;
          case 'i':
            rs232.write('"');
            rs232.print(Management.getProperty("profile.name"));
            rs232.write('|');
            rs232.print(Management.getProperty("profile.date"));
            rs232.write('"');
            break;
          case '#':
            rs232.print(String.valueOf(flash.getUsableSectors()));
            break;
          case '$':
            rs232.print(String.valueOf(size));
            break;
          case '%':
            String bank = Management.getProperty("flash.format");
            // Only the final character of flash.format is sent.
            rs232.print(bank.substring(bank.length()-1, bank.length()));
          break;
          case 'c':
            // Java evaluates arguments left to right, so the host sends the start first and then
            // the count, four hex digits each.
            clearsectors(readnumber(4),readnumber(4));
            break;
          case 'w':
            // A count of -1 means up to the last usable sector.
            writesectors(readnumber(4),-1);
            break;
          case 'p':
            rs232.write(':');
            str = rs232.readLine();
            int index = str.indexOf("=",0);
            // index > 0 requires a non-empty key. A line without '=', or starting with it, is
            // treated as a query for the whole line.
            if (index > 0) {
              rs232.print(str.substring(0, index+1));
              Management.setProperty(str.substring(0, index),
                                     str.substring(index+1, str.length()));
              // Only the key is kept, so the value echoed below is what the property store now
              // reports.
              str = str.substring(0, index);
            }
            else {
              rs232.print(str);
              rs232.print("=");
            }
            str = Management.getProperty(str);
            // An unknown key is answered with an empty line.
            if (str != null) rs232.println(str);
            else rs232.println();
            break;
          case 'd':
            readsectors(0,-1);
            break;
          case 'u':
            writesectors(0,-1);
            break;
          case 'r':
            readsectors(readnumber(4),readnumber(4));
            break;
          case 's':
          case 'û':
            rs232.setBaudrate(19200);
            break;
        }
      }
    } catch(IOException ex) {
      // 'E' tells the host the session aborted. The command loop is not resumed.
      rs232.write('E');
      error = true;
    }
  }

  /***************************************************************************
  * receive sectors to file system via serial interface.
  * @param sstart   start sector.
  * @param silent   number of sectors (negative: up to the last sector).
  * @exception java.io.IOException thrown by program and classes.
  ***************************************************************************/
  private void writesectors(int sstart,int silent) throws IOException {
    //
    int fsectors = flash.getUsableSectors();
    if(sstart > fsectors) sstart = fsectors;
    // Same clamping as clearsectors. silent limits only how many blocks are stored, not how many
    // are read.
    if((silent < 0) || (silent > (fsectors-sstart))) silent = fsectors-sstart;
    byte[] data = new byte[size];
    int length;
    int i = 0;
    //
    killThreads();
    do {
      length = xReceive(data);
      // A zero-length block ends the transfer without writing.
      if(length == 0) return;
      // Blocks past the clamped count are still received but not written, so the host's stream is
      // consumed.
      if(i < silent) {
        changed = true;
        flash.write(data, 0, length, sstart);
      }
      // A block shorter than the sector size is the last one.
      if(length < size) return;
      i++; sstart++;
    }while(true);
  }

  /***************************************************************************
  * to be implemented (for faster download).
  * @exception java.io.IOException thrown by program and classes.
  ***************************************************************************/
  public int xReceive(byte[] data) throws IOException {
    log.debug("");
    return 0;
  }

  /***************************************************************************
  * to be implemented (for faster download).
  * @exception java.io.IOException thrown by program and classes.
  ***************************************************************************/
  public void xTransmit(byte[] data) throws IOException {
    log.debug("");
  }
}
