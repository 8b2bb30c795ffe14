/*
 * Streams bytes over a StreamConnection. visit() supplies the connection, setCallback() the
 * SerialPortSettings and setListener() the CommListener, and all three must be set before open().
 * open() loads the settings into the connection and takes its streams. It then starts a thread
 * that hands each byte it reads to the listener until running turns false. write() sends data on
 * the same connection, and close() stops the loop, closes the connection and drops both streams.
 */
package velsato.ide;

import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.Point;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class CommProtocol implements DeviceSurface {

  public static ResourceBundle messages 
    = ResourceBundleFactory.getResourceBundle( "velsato.framework.comm.protocol" ); //$NON-NLS-1$
  
  
  private StreamConnection connector;
  private SerialPortSettings timer;
  private CommListener listener;
  /**
   * Shared with the reader thread and volatile, so a close() on any thread ends that thread's loop
   * at its next check.
   */
  public volatile boolean running;
  private InputStream input;
  private OutputStream output;
 
  public void visit( final TargetDevice device ) {
    if( !( device instanceof StreamConnection ) ) {
      return;
    }
    connector = ( StreamConnection )device;
  }
  
  
  /**
   * Does nothing while no output stream is held, that is before open() and after close(); any
   * stream failure becomes a DeviceException that names the port.
   */
  public void write( final byte[] data ) throws DeviceException {
    try {
      if( output != null ) {
        output.write( data );
      }
    } catch( Exception e ) {
      throw new DeviceException( messages.getString( "error.writing.on.port" ) + " " + connector.getName() ); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  /**
   * Read one byte from port.
   * 
   * @return
   *            data byte that has been read
   * @throws DeviceException
   *            if an error occurred 
   * @throws PartitionException
   *            if a timeout occured 
   */
  private int readByte() throws DeviceException {
    int read = 0;
    try {
      read = input.read();
    } catch( Exception e ) {
      throw new DeviceException( messages.getString( "error.reading.from.port" ) + " " + connector.getName() ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    // End of stream (-1) is reported as a timeout, and the reader loop ignores it and reads again.
    if( read == -1 ) {
      throw new PartitionException( messages.getString( "timer.exceeded" ) ); //$NON-NLS-1$
    }
    return read;
  }
  
  /**
   * A callback of any other type is ignored and leaves the current settings in place.
   */
  public void setCallback( final Callback cb ) { 
    if( cb instanceof SerialPortSettings ) {
      timer = ( SerialPortSettings )cb;
    }
  }
  
  
  public void open() throws DeviceException {
    // setCallback() with a SerialPortSettings must come first. A call while already running does
    // nothing.
    if( timer != null && !running ) {
      running = true;
      listener.onOpen();
      connector.load( timer );
      input = connector.getInputStream();
      output = connector.getOutputStream();
      new Thread() {
        public void run() {
          while( running ){
            try {
              int read = readByte();
              // running is checked again because close() may have run while read() was blocked; a
              // byte read after that point is dropped.
              if( read >= 0 && running ){
                listener.onByte( read );
              }              
            } catch( PartitionException e ) {
              // ignore
            } catch( DeviceException e ) {
              // A read error ends the connection and is reported.
              if( running ) {
                // close() runs before onError(), so the listener receives onClose first and then
                // the error message.
                close();
                listener.onError( e.getMessage() );
              }
            }
          }
        }
      }.start();      
    }
  }
  
  
  public void close() {
    // Cleared first so the reader thread stops at its next check. The listener must already be
    // set, because onClose is called unconditionally.
    running = false;
    listener.onClose();
    connector.close();
    input = null;
    output = null;
  }
  
  public void setListener( final CommListener cl ) {
    this.listener = cl;
  }
  
  public int getDepth() {
    return 256;
  }
  
  
  public Point getSize() {
    return new Point( -1, -1 );
  }
  
}
