import java.io.IOException;

import velsato.comm.UART;
import velsato.io.Display;
import velsato.io.GPIO;
import velsato.io.Keyboard;

/**
 * The example program of the device: greets on the display and on UART 0, then shows each key
 * pressed and switches the LED on GPIO channel 0 with every key.
 */
public class Hello {

	public static void main(String[] args) throws IOException {
		Display lcd = new Display();
		Keyboard keyboard = new Keyboard();
		UART uart = new UART(0);

		lcd.clearDisplay();
		lcd.drawString("Hello, world!", 10, 10);
		lcd.drawString("Press a key", 10, 30);
		uart.write("Hello, world!\r\n".getBytes());

		GPIO.setMode(0, GPIO.PUSHPULL);
		boolean led = false;
		GPIO.setState(0, led);

		while (true) {
			char key = keyboard.read();
			if (key != 0) {
				led = !led;
				GPIO.setState(0, led);
				lcd.clearRect(10, 30, 118, 16);
				lcd.drawString("Key: " + key, 10, 30);
				uart.write(("Key: " + key + "\r\n").getBytes());
			}
		}
	}
}
