/*
 * Wraps one FTD2xx Device behind UsbConnection, passing most calls straight through to it.
 * getDeviceInfo, setParameter and close turn the library's FTD2xxException into a UsbException,
 * and open turns any exception from opening the device into one. setParameter maps each BitMode
 * constant to the BitBangMode of the same name. Streams and port settings come from the device
 * directly, with no check that it is open.
 */
package velsato.ide;

import com.ftdichip.ftd2xx.BitBangMode;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FTD2xxException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapts an FTD2xx device to UsbConnection. Every FTD2xxException from the library leaves as
 * a UsbException that carries only the message.
 */
public final class FTD2xxConnection implements UsbConnection {
  private Device device;

  public FTD2xxConnection(final Device device) {
    this.device = device;
  }

  public final String getPortName() {
    // A fixed name, the same for every wrapped device.
    return "FTD2xx";
  }

  public final UsbDeviceInfo getDeviceInfo() throws UsbException {
    UsbDeviceInfo result;
    try {
      DeviceDescriptor descriptor = device.getDeviceDescriptor();
      result = new FtdiDeviceInfo(descriptor);
    }
    catch(FTD2xxException e) {
      throw new UsbException(e.getMessage());
    }
    return result;
  }

  public final void setParameter(final int mask, final BitMode bitMode)
  throws UsbException {
    // A BitMode that matches none of the branches, including null, leaves the device unchanged and
    // throws nothing.
    try {
      if (bitMode == BitMode.RESET) {
        device.setBitBangMode(mask, BitBangMode.RESET);
      }
      else if (bitMode == BitMode.ASYNCHRONOUS) {
        device.setBitBangMode(mask, BitBangMode.ASYNCHRONOUS);
      }
      else if (bitMode == BitMode.MPSSE) {
        device.setBitBangMode(mask, BitBangMode.MPSSE);
      }
      else if (bitMode == BitMode.SYNCHRONOUS) {
        device.setBitBangMode(mask, BitBangMode.SYNCHRONOUS);
      }
      else if (bitMode == BitMode.MCU_HOST_BUS_EMULATION) {
        device.
        setBitBangMode(mask, BitBangMode.MCU_HOST_BUS_EMULATION);
      }
      else if (bitMode == BitMode.FAST_OPTO_ISOLATED_SERIAL) {
        device.
        setBitBangMode(mask, BitBangMode.FAST_OPTO_ISOLATED_SERIAL);
      }
      else if (bitMode == BitMode.CBUS_BIT_BANG) {
        device.setBitBangMode(mask, BitBangMode.CBUS_BIT_BANG);
      }
    }
    catch(FTD2xxException e) {
      throw new UsbException(e.getMessage());
    }
  }

  public final void open() throws UsbException {
    try {
      device.open();
      try {
        // Failures while setting timeout, latency and the USB transfer sizes (0x10000, that is
        // 65536, for both) are only printed, so open still succeeds with the device left open.
        device.setTimeout(2);
        device.setLatencyTimer(2);
        device.setUSBParameters(0x10000, 0x10000);
      }
      catch(FTD2xxException e) {
        e.printStackTrace();
      }
    }
    catch(Exception e) {
      throw new UsbException(e.getMessage());
    }
  }

  public final UsbSerialPort getSettings() {
    // Each call wraps the device's port in a new FtdiSerialPort.
    return new FtdiSerialPort(device.getPort());
  }

  public final OutputStream getOutputStream() {
    return device.getOutputStream();
  }

  public final InputStream getInputStream() {
    return device.getInputStream();
  }

  public final void close() throws UsbException {
    try {
      device.close();
    }
    catch(FTD2xxException e) {
      throw new UsbException(e.getMessage());
    }
  }

  public final boolean isOpen() {
    return device.isOpen();
  }
}
