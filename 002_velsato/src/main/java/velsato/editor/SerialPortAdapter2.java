/*
 * Presents a gnu.io SerialPort, held in the inherited port field, through BoundsAccess. setBounds
 * sets baud rate, data bits, stop bits and parity in that order, and the four getters read them
 * back. The dimension methods set and read the flow control mode, and setVisible turns
 * data-available notification on or off.
 */
package velsato.editor;

import gnu.io.SerialPort;

public final class SerialPortAdapter2 extends SerialPortWrapper implements BoundsAccess {
   
   public SerialPortAdapter2( SerialPort port ) {
      super( port );
   }

   public final void setBounds( int left , int top , int right , int bottom ) throws ProbeException {
      // Any failure from the port is rethrown as a ProbeException that carries only its message,
      // not its type or cause.
      try {
         ( ( SerialPort )port ).setSerialPortParams( left , top , right , bottom );
      }
      catch( Exception e ) {
         throw new ProbeException( e.getMessage() );
      }
   }
   
   public final int getLeft() {
      return ( ( SerialPort )port ).getBaudRate();
   }
   
   public final int getTop() {
      return ( ( SerialPort )port ).getDataBits();
   }
   
   public final int getRight() {
      return ( ( SerialPort )port ).getStopBits();
   }
   
   public final int getBottom() {
      return ( ( SerialPort )port ).getParity();
   }

   public final void setDimension( int amount ) throws ProbeException {
      try {
         ( ( SerialPort )port ).setFlowControlMode( amount );
      }
      catch( Exception e ) {
         throw new ProbeException( e.getMessage() );
      }
   }

   public final int getDimension() {
      return ( ( SerialPort )port ).getFlowControlMode();
   }

   public final void setVisible( boolean state ) {
      ( ( SerialPort )port ).notifyOnDataAvailable( state );
   }

}
