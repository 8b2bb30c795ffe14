package velsato.editor;

import javax.comm.SerialPort;

/**
 * The javax.comm form of SerialPortAdapter2: left is the baud rate, top the data bits, right the
 * stop bits, bottom the parity, and dimension the flow control mode.
 */
public final class SerialPortAdapter extends CommPortAdapter implements BoundsAccess {

   public SerialPortAdapter( SerialPort port ) {
      super( port );
   }

   /**
    * Any failure from the port becomes a ProbeException carrying only the message text.
    */
   public final void setBounds( int left , int top , int right , int bottom ) throws ProbeException {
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

   /**
    * Turns notification on data arrival on or off.
    */
   public final void setVisible( boolean state ) {
      ( ( SerialPort )port ).notifyOnDataAvailable( state );
   }
}
