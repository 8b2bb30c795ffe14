/*
 * Exposes the serial settings of a gnu.io SerialPort, held in the inherited port field, through
 * SerialConnection. The getters and notifyOnDataAvailable pass straight through to the port, while
 * the two setters turn any exception into a ProbeException.
 */
package velsato.editor;

import gnu.io.SerialPort;

/**
 * Serial port settings of a gnu.io (RXTX) serial port.
 */
public final class RxtxSerialPortAdapter extends RxtxCommPortConnection implements SerialConnection {
   
   public RxtxSerialPortAdapter( SerialPort port ) {
      super( port );
   }

   /**
    * The arguments are passed through as given; checking them is left to the port, whose errors
    * surface as ProbeException.
    */
   public final void setSerialPortParams( int baudRate , int dataBits , int stopBits , int parity ) throws ProbeException {
      try {
         ( ( SerialPort )port ).setSerialPortParams( baudRate , dataBits , stopBits , parity );
      }
      catch( Exception e ) {
         // Only the message text is carried over; the original exception's type and stack trace
         // are not attached.
         throw new ProbeException( e.getMessage() );
      }
   }
   
   public final int getBaudRate() {
      return ( ( SerialPort )port ).getBaudRate();
   }
   
   public final int getDataBits() {
      return ( ( SerialPort )port ).getDataBits();
   }
   
   public final int getStopBits() {
      return ( ( SerialPort )port ).getStopBits();
   }
   
   public final int getParity() {
      return ( ( SerialPort )port ).getParity();
   }

   public final void setFlowControlMode( int mode ) throws ProbeException {
      try {
         ( ( SerialPort )port ).setFlowControlMode( mode );
      }
      catch( Exception e ) {
         throw new ProbeException( e.getMessage() );
      }
   }

   public final int getFlowControlMode() {
      return ( ( SerialPort )port ).getFlowControlMode();
   }

   public final void notifyOnDataAvailable( boolean state ) {
      ( ( SerialPort )port ).notifyOnDataAvailable( state );
   }

}
