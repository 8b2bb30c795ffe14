package velsato.system;

import java.io.IOException;

import velsato.comm.RS232;
import velsato.io.Buzzer;
import velsato.io.Display;
import velsato.io.Flash;
import velsato.io.Keyboard;
import velsato.lang.ThreadExt;

/**
 * RS232 download of new application.jcar over serial line.
 */
public class Download implements Runnable {
	public boolean error = false;

	private static final int xmodemBufferSize = 1024;

	private RS232 rs;

	private Buzzer buzzer;

	private boolean changed = false;

	private int sectorSize = 0;

	private Flash f;

	private Display lcd;

	public static void main(String[] args) throws IOException {
		Download d = new Download();

		if ("true".equals(Management.getProperty("buzzer.enable")))
			d.buzzer = new Buzzer();
		else
			d.buzzer = null;

		if (null != d.buzzer)
			d.buzzer.on(1000);

		d.rs.setBaudrate(115); // start with 115200 baud

		d.lcd = new Display(); // clear old display content and show new

		// infos to the user
		d.lcd.clearDisplay();
		d.lcd.drawString(Management.getProperty("platform.profile"), 0, 0);
		d.lcd.drawString(Management.getProperty("profile.date"), 0, 7);
		d.lcd.drawString(Management.getProperty("profile.revision"), 0, 14);
		d.lcd.drawString("RS232-Download-Mode...", 0, 50);
		d.lcd.drawString("parameters: 115200 8N1", 0, 57);

		if (null != d.buzzer)
			d.buzzer.off();

		new Thread(d).start(); // start communication to other system

		Thread.currentThread().setDaemon(true); // so that we will be stopped
												// when the application ends

		// in case we are on system standbytimer portage, set up keyboard to
		// switch poweroff on "cancel" key:
		if (Management.getProperty("system.standbytimer") != null) {
			Keyboard k = new Keyboard();
			while (true) {
				// power off when key 'U' is read
				if (k.read() == 'U') {
					Management.powerOff(-1);
				}
			}
		}
	}

	public Download() throws IOException {
		rs = new RS232();
		rs.setParams(0);

		f = new Flash(0); // open flash bank 0
		f.setMode(1);
	}

	public void run() {
		int num = 0;
		String info = Management.getProperty("flash.format");

		try {
			info = info.substring(info.indexOf("x", 0) + 1, info.length());
			sectorSize = Integer.parseInt(info.substring(0,
					info.indexOf("x", 0)));

		} catch (Throwable t) {
			rs.println("error: can't read 'flash.format' property!");
		}

		for (;;)
			try {
				rs.write('?');
				Management.powerOff(300);

				switch (rs.read()) {

				case '#': // getUsableSectors
					rs.print(String.valueOf(f.getUsableSectors()));
					break;

				case '$': // getSectorSize
					rs.print(String.valueOf(sectorSize));
					break;

				case '%': // last character of the flash format
					info = Management.getProperty("flash.format");
					rs.print(info.substring(info.length() - 1, info.length()));
					break;

				case 'q': // quit and reboot
					if (!changed) {
						rs.close();
						return;
					}
				case '@':
					Management.reboot(true);
				case 'b': // select flash-bank for next up and download
				{
					rs.write('0');
					num = rs.read() - '0';
					f = new Flash(num);
					f.setMode(1);
				}
					break;

				case 'O': // save properties to flash
					Management.saveProperties();
					rs.write('O');
					break;

				case 'P': // put current property on stream -> "key=value\n"
					info = null;
					while ((info = Management.nextKey(info)) != null) {
						rs.print(info);
						rs.print("=");
						rs.println(Management.getProperty(info));
					}
					rs.println("<EOL>");
					break;

				case 'c': // clear string of sectors
					clearsectors(readnumber(4), readnumber(4));
					break;

				case 'd': // dump flash-bank sectors to media
					readsectors(0, -1);
					break;

				case 'i': // velsato id-string
					rs.write('"');
					rs.print(Management.getProperty("profile.name"));
					rs.write('|');
					rs.print(Management.getProperty("profile.date"));
					rs.write('|');
					rs.print(Management.getProperty("profile.revision"));
					rs.write('"');
					break;

				case 'm': // get actual usage of memory
					rs.print(Integer.toString(velsato.system.Memory.used()));
					rs.print(":");
					rs.print(Integer.toString(velsato.system.Memory.size()));
					break;

				case 'p': // put or set property..->client -> "key=value\n"
				{

					rs.write(':');
					info = rs.readLine();
					num = info.indexOf("=", 0);

					if (num <= 0) {
						rs.print(info);
						rs.print("=");
					} else {
						rs.print(info.substring(0, num + 1));
						Management.setProperty(info.substring(0, num), info
								.substring(num + 1, info.length()));
						info = info.substring(0, num);
					}
					info = Management.getProperty(info);

					if (info != null)
						rs.println(info);
					else
						rs.println();
				}
					break;

				case 'r': // dump a range of sectors
					readsectors(readnumber(4), readnumber(4));
					break;

				case 's': // set RS232 baudrate
					rs.write(':');
					try {
						rs.setBaudrate(Integer.parseInt(rs.readLine()));
					} catch (NumberFormatException nfe) {
						throw new IOException();
					}
					break;

				case 'u': // upload a new image to memory (Flash)
					num = 0;
					writesectors(num, -1);
					break;

				case 'w': // write a new image to memory (Flash)
					num = readnumber(4); // read next 4 hex numbers as
											// starting sector
					writesectors(num, -1);
					break;

				default:
					break;
				}
			} catch (IOException e) {
				if (null != buzzer)
					buzzer.on(500);
				try {
					String error = "UartErrorCode: 0x"
							.concat(Integer.toHexString(rs.errorCode()));
					rs.write('E'); // report error to the host

					if (null != lcd) {
						lcd.drawString(error, 10, 28);
					}
				} catch (IOException ex) {
				}
				try {
					ThreadExt.sleep(250);
				} catch (InterruptedException ie) {
				}
				if (null != buzzer)
					buzzer.off();

				error = true;
			}
	}

	private void drawProgress(int current, int max) {
		int x = 10;
		int y = 30;
		int height = 5;
		int width = 108;

		if (0 == max)
			return;

		if (current > max)
			current = max;

		lcd.drawRect(x, y, width, height);
		lcd.fillRect(x + 1, y + 1, velsato.lang.Math.scale(current, max,
				width - 2), height - 2);

		if (current == max)
			lcd.clearRect(x, y, width, height);

	}

	private int getArchiveSize(byte[] firstSector) {
		if ('J' == firstSector[0] && 'C' == firstSector[1]
				&& 'B' == firstSector[2] && 'I' == firstSector[3]
				&& 0 == firstSector[4] && 0x03 == firstSector[5])
			return (((firstSector[7] & 0xFF) << 8 | (firstSector[8] & 0xFF) << 0) >> 2);

		if ('J' == firstSector[0] && 'C' == firstSector[1]
				&& 'A' == firstSector[2] && 'R' == firstSector[3]
				&& 0 == firstSector[4] && 0x05 == firstSector[5])
			return (((firstSector[9] & 0xFF) << 8 | (firstSector[10] & 0xFF) << 0) >> 2);

		return 0;
	}

	/*
	 * Upload a sector from flash to monitoring host. First parameter is the
	 * starting sector and the second is the total sector count to dump
	 */
	private void readsectors(int dec, int target) throws IOException {
		int num, size;

		rs.write(':'); // send ':' header
		num = f.getUsableSectors();

		if (dec > num)
			dec = num;

		if (target < 0 || target > num - dec)
			target = num - dec;

		size = target;

		byte[] b = new byte[xmodemBufferSize];
		do {
			for (num = 0; num < xmodemBufferSize;) {
				num += f.read(b, num, sectorSize, dec++);
				if (--target <= 0)
					break; // break out on no more data to dump
			}
			xTransmit(b);
			drawProgress(dec, size);
		} while (target > 0);

		xTransmit(null); // end transmission
		drawProgress(dec, size);

	}

	/*
	 * Download a sector from monitoring host to flash. First parameter is the
	 * starting sector and the second is the total sector count to download.
	 * When writing starts at sector 0, the first package is scanned for the
	 * archive size.
	 */
	private void writesectors(int dec, int target) throws IOException {
		int current = 0, num;
		int size = 0;

		num = f.getUsableSectors();
		if (dec > num)
			dec = num;

		if (target < 0 || target > num - dec)
			target = num - dec;

		byte[] b = new byte[xmodemBufferSize];
		for (;;) {
			num = xReceive(b); // download data
			if (0 == num) // received data of 0 length -> EOT received
				break;

			if (0 == dec)
				// first package, so read the archive size
				size = getArchiveSize(b);

			for (int i = 0; i < num;) {
				if (--target < 0) {
					drawProgress(current, size);
					return;
				}
				changed = true; // flash write operation also includes erase. So
								// consider changes always
				f.write(b, i, sectorSize, dec++);
				i += sectorSize;
			}

			current++;
			drawProgress(current, size);
			if (xmodemBufferSize != num) // cut out on last package to download
				break;
		}
		drawProgress(current, size);
	}

	private void clearsectors(int dec, int target) throws IOException {
		int i, num = f.getUsableSectors();
		if (dec > num)
			dec = num;

		if (target < 0 || target > num - dec)
			target = num - dec;

		byte[] b = new byte[0];
		for (i = 0; i < target; i++) {
			changed = true; // consider changes.
			f.write(b, 0, 0, dec);
			dec++;
		}

	}

	/**
	 * Read a number in hex format of specified digits size
	 */
	private int readnumber(int digits) throws IOException {
		int num = 0, i, c;
		rs.write(':'); // send ':' header
		for (i = 0; i < digits; i++) {
			num <<= 4;
			c = rs.read(); // read next byte on serial line
			if (c >= '0' && c <= '9')
				num += c - '0';
			else if (c >= 'A' && c <= 'F')
				num += c - 'A' + 10;
			else if (c >= 'a' && c <= 'f')
				num += c - 'a' + 10;
			else
				throw new IOException();
		}
		return num;
	}

	/**
	 * abstraction placeholder ... transmit one block to other system.
	 * 
	 * @param b
	 *            consecutive block in memory that contains the data
	 * @throws IOException
	 *             thrown in case of any I/O error
	 */
	public void xTransmit(byte[] b) throws IOException {
	}

	/**
	 * abstraction placeholder ... receive data from other system in one block.
	 * Returns a max of <code>xmodemBufferSize</code> bytes
	 * 
	 * @param b
	 *            buffer to store data at
	 * @return number of bytes received
	 * @throws IOException
	 *             thrown in case of any I/O error
	 */
	public int xReceive(byte[] b) throws IOException {
		return 0;
	}
}
