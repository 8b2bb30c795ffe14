package velsato.ise.arch.jcvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import velsato.comm.UART;
import velsato.editor.VmApplicationStarter;
import velsato.io.Display;
import velsato.io.Flash;
import velsato.io.GPIO;
import velsato.io.Keyboard;
import velsato.ise.arch.jcvm.component.comm.Serial_RXD;
import velsato.ise.arch.jcvm.component.comm.Serial_TXD;
import velsato.ise.arch.jcvm.component.displaybuffer.DisplayBuffer_128x64x1;
import velsato.ise.arch.jcvm.component.flash.FlashMemory;
import velsato.ise.arch.jcvm.component.io.GPIOChannel;
import velsato.ise.arch.jcvm.component.keyboard.KeyboardModel;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.signal.continuous.VoltageSignal;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.system.Management;
import velsato.util.domain.simulation.ApplicationLauncher;
import velsato.util.domain.simulation.VmDescription;

/**
 * A device program runs against the real component models, mapped the way the simulator maps
 * them: VmApplicationStarter creates the launcher named by the platform data, hands it the API
 * mappings and the application, and starts it. The API classes map their channels once, when
 * they are first used, so all tests share these components.
 */
public class JcvmApplicationLauncherTest {

	private static DisplayBuffer_128x64x1 display = new DisplayBuffer_128x64x1();
	private static KeyboardModel keyboard = new KeyboardModel();
	private static GPIOChannel gpio0 = new GPIOChannel();
	private static GPIOChannel gpio1 = new GPIOChannel();
	private static GPIOChannel gpio3 = new GPIOChannel();
	private static Serial_RXD rxd0 = new Serial_RXD();
	private static Serial_TXD txd0 = new Serial_TXD();
	private static FlashMemory flash = new FlashMemory();

	/** The programs' class files lie on the test class path; their own path holds nothing */
	private static String applicationPath;

	/** The program of the device, written against the device API only */
	public static class DeviceProgram {
		static final CountDownLatch done = new CountDownLatch(1);
		static char key;

		public static void main(String[] args) throws IOException {
			new Display().drawString("Hi", 0, 0);
			key = new Keyboard().getKey();
			GPIO.setMode(0, GPIO.PUSHPULL);
			GPIO.setState(0, GPIO.HIGH);
			UART uart = new UART(0);
			uart.write("ok".getBytes(), 0, 2);
			uart.close();
			done.countDown();
		}
	}

	@BeforeClass
	public static void startDeviceProgram() throws Exception {
		// Display's font is drawn on the SWT display thread; without an event loop that must be
		// the thread that first uses SWT, this one.
		Class.forName(Display.class.getName());
		applicationPath = Files.createTempDirectory("application").toString();
		// the key 'U' is held: 0.5 V on the keyboard line
		keyboard.receiveSignal(new VoltageSignal(0, 0.5f));
		new InternalNet("TXD0").addNode(txd0);
		flash.init();

		VmDescription vm = new VmDescription();
		ApplicationLauncher launcher = new ApplicationLauncher();
		launcher.setLauncherClassName(JcvmApplicationLauncher.class.getName());
		vm.setApplicationLauncher(launcher);
		VmApplicationStarter starter = new VmApplicationStarter(null, vm);
		starter.initLauncher();
		starter.addApiMapping("velsato.io.Display", display);
		starter.addApiMapping("velsato.io.Keyboard", keyboard);
		starter.addApiMapping("velsato.io.GPIO:0", gpio0);
		starter.addApiMapping("velsato.io.GPIO:1", gpio1);
		starter.addApiMapping("velsato.io.GPIO:3", gpio3);
		starter.addApiMapping("velsato.comm.UART_RXD:0", rxd0);
		starter.addApiMapping("velsato.comm.UART_TXD:0", txd0);
		starter.addApiMapping("velsato.io.Flash", flash);
		starter.application = new Application(applicationPath, DeviceProgram.class.getName());
		starter.startLauncher();
		assertTrue("device program ended", DeviceProgram.done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void deviceProgramReachesTheComponents() {
		boolean textDrawn = false;
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 10; y++) {
				textDrawn |= (display.getPixel(x, y) == 0xFF000001);
			}
		}
		assertTrue("text in the display buffer", textDrawn);
		assertEquals('U', DeviceProgram.key);
		assertTrue(gpio0.getState());
		assertEquals(GPIO.PUSHPULL, gpio0.getMode());
		assertArrayEquals("ok".getBytes(), ((SerialSignal) txd0.getCurrentSignal()).getData());
	}

	@Test
	public void numberedChannelsEndAtTheFirstMissingNumber() {
		GPIO.setState(1, true);
		GPIO.setState(2, true);
		assertTrue(gpio1.getState());
		assertFalse("GPIO:3 lies behind the missing GPIO:2", gpio3.getState());
	}

	@Test
	public void uartPortIsHeldUntilClosed() throws IOException {
		UART uart = new UART(0);
		try {
			new UART(0);
			fail("port 0 opened twice");
		} catch (IOException expected) {
		}
		uart.close();
		new UART(0).close();
		try {
			new UART(1);
			fail("port 1 is not mapped");
		} catch (IOException expected) {
		}
	}

	@Test
	public void pinSetBackToFloatingReadsItsInputAgain() {
		GPIO.setMode(1, GPIO.PUSHPULL);
		GPIO.setMode(1, GPIO.FLOATING);
		gpio1.receiveSignal(new DigitalSignal(0, 5, 0, 0xff));
		assertTrue("the high input is read", GPIO.getState(1));
	}

	@Test
	public void scrollingDiagonallyLeavesTheVacatedPixelsBlank() {
		DisplayBuffer_128x64x1 buffer = new DisplayBuffer_128x64x1();
		int background = buffer.getPixel(0, 0);
		buffer.drawPixel(0, 63, true);
		buffer.scroll(1, 1);
		assertEquals("left column of the bottom row", background, buffer.getPixel(0, 63));
		buffer.drawPixel(0, 0, true);
		buffer.scroll(-1, 1);
		assertEquals("left end of the top row", background, buffer.getPixel(0, 0));
		buffer.dispose();
	}

	@Test
	public void systemPropertiesComeFromTheEntitiesThatProvideThem() {
		assertEquals("128x64x1", Management.getProperty("display.dimensions"));
		assertEquals("512x128x1", Management.getProperty("flash.format"));
		assertNull(Management.getProperty("no.such.property"));
		assertTrue(Management.setProperty("buzzer.keyboardbeep", "false"));
		assertEquals("false", Management.getProperty("buzzer.keyboardbeep"));
		assertFalse("the display buffer refuses", Management.setProperty("display.contrast", "5"));
		assertFalse(Management.setProperty("no.such.property", "1"));

		List<String> keys = new ArrayList<String>();
		for (String key = Management.nextKey(null); key != null; key = Management.nextKey(key)) {
			keys.add(key);
		}
		assertEquals("[buzzer.keyboardbeep, display.contrast, display.dimensions, flash.format]", keys.toString());
		assertNull(Management.nextKey("no.such.property"));
	}

	@Test
	public void flashSectorsAreWrittenAndReadThroughTheBank() throws IOException {
		Flash bank = new Flash(0);
		bank.write(new byte[] { 2, 3 }, 0, 2, 7);
		byte[] sector = new byte[4];
		assertEquals(4, bank.read(sector, 0, 4, 7));
		assertArrayEquals("rest of the sector erased", new byte[] { 2, 3, -1, -1 }, sector);
		try {
			new Flash(1);
			fail("flash has one bank");
		} catch (IOException expected) {
		}
	}

	/** Loops without ever looking at interrupts */
	public static class BusyProgram {
		static volatile Thread thread;
		static final CountDownLatch started = new CountDownLatch(1);

		public static void main(String[] args) {
			thread = Thread.currentThread();
			started.countDown();
			while (true) {
			}
		}
	}

	@Test
	public void stopEndsAProgramThatIgnoresInterrupts() throws Exception {
		JcvmApplicationLauncher launcher = new JcvmApplicationLauncher();
		launcher.setApplication(new Application(applicationPath, BusyProgram.class.getName()));
		launcher.start();
		assertTrue(BusyProgram.started.await(10, TimeUnit.SECONDS));
		launcher.stop();
		BusyProgram.thread.join(10000);
		assertFalse(BusyProgram.thread.isAlive());
	}

	/** Why ReopeningProgram runs, at each start: kept in the test's class, as the program's own class is loaded anew */
	public static final List<Object> powerStatus = new ArrayList<Object>();

	/** Opens UART 0 and reboots without closing it, then opens it again and says so */
	public static class ReopeningProgram {
		public static void main(String[] args) throws IOException {
			UART uart = new UART(0);
			powerStatus.add(Integer.valueOf(Management.getPowerStatus()));
			if (Management.getPowerStatus() == SystemManagement.POWERSTATUS_POWERON) {
				Management.reboot(false);
				powerStatus.add("continued after reboot");
			}
			uart.write("again".getBytes(), 0, 5);
			uart.close();
		}
	}

	@Test
	public void rebootStartsTheProgramWithTheApiFresh() throws Exception {
		// a program in the application's path is loaded anew at each start, with the API
		String name = ReopeningProgram.class.getName().replace('.', '/') + ".class";
		File file = new File(applicationPath, name);
		file.getParentFile().mkdirs();
		Files.copy(ReopeningProgram.class.getResourceAsStream("/" + name), file.toPath());
		JcvmApplicationLauncher launcher = new JcvmApplicationLauncher();
		launcher.setApplication(new Application(applicationPath, ReopeningProgram.class.getName()));
		launcher.start();
		for (long end = System.currentTimeMillis() + 10000; !"again".equals(sent()) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertEquals("again", sent());
		assertEquals("[" + SystemManagement.POWERSTATUS_POWERON + ", " + SystemManagement.POWERSTATUS_REBOOT + "]",
				powerStatus.toString());
		launcher.stop();
	}

	private static String sent() {
		Object signal = txd0.getCurrentSignal();
		return (signal instanceof SerialSignal) ? new String(((SerialSignal) signal).getData()) : null;
	}

	/** Sleeps in powerOff(time), as Download does before it waits for each command */
	public static class SleepingProgram {
		static final CountDownLatch woke = new CountDownLatch(1);

		public static void main(String[] args) {
			Management.powerOff(10);
			woke.countDown();
		}
	}

	@Test
	public void powerOffForATimeReturnsToTheProgram() throws Exception {
		JcvmApplicationLauncher launcher = new JcvmApplicationLauncher();
		launcher.setApplication(new Application(applicationPath, SleepingProgram.class.getName()));
		launcher.start();
		assertTrue(SleepingProgram.woke.await(10, TimeUnit.SECONDS));
		launcher.stop();
	}
}
